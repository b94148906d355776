/*
 * Describes a permission by name, description and level, and looks up an icon and a display name
 * for it among the app's resources. Both lookups build a resource key from the last dot-separated
 * part of the name. Each falls back when no resource matches.
 */
package ransomware.defender.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ransomware.defender.AVApplication;

public class SystemPermission {

	private String name, description;
	private int level;

	/**
	 * Example: name "android.permission.CAMERA" with postfix "_icon" gives "camera_icon". A name
	 * with no dot is used whole, lowercased.
	 */
	private String getResourceKey(String postfix) {

		String[] splittedName = name.split("\\.");
		String key = splittedName[splittedName.length - 1];
		key = key.toLowerCase() + postfix;

		return key;
	}

	public Drawable getCustomIcon(Context context) {

		Drawable iconDrawable = null;

		try {

			// getIdentifier returns 0 when no drawable has that key; getDrawable then throws, and
			// the catch leaves the result null.
			int resId = context.getResources().getIdentifier(getResourceKey("_icon"), "drawable", context.getPackageName());
			iconDrawable = ContextCompat.getDrawable(AVApplication.getContext(), resId);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return iconDrawable;

	}

	public String getCustomName(Context context) {

		String customName = name;

		// On any lookup failure, including a null name, the raw permission name is returned
		// unchanged.
		try {
			int resId = context.getResources().getIdentifier(getResourceKey("_name"), "string", context.getPackageName());
			customName = context.getResources().getString(resId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return customName;
	}

	public String getDescription() {
		return description;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

}
