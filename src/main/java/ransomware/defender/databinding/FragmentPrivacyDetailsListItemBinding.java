/*
 * Binds one permission row of the privacy details list to typed references for its background,
 * icon, title and description. inflate builds the row and passes it to bind, which checks the
 * three child views in order and throws with the name of the first missing id. The background
 * field is the row's root view itself, so it is never looked up.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentPrivacyDetailsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout permissionBackground;

  @NonNull
  public final TextView permissionDescription;

  @NonNull
  public final ImageView permissionIcon;

  @NonNull
  public final TextView permissionTitle;

  private FragmentPrivacyDetailsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout permissionBackground, @NonNull TextView permissionDescription,
      @NonNull ImageView permissionIcon, @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.permissionBackground = permissionBackground;
    this.permissionDescription = permissionDescription;
    this.permissionIcon = permissionIcon;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyDetailsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; the flag below decides whether the row is added to the
    // parent.
    View root = inflater.inflate(R.layout.fragment_privacy_details_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyDetailsListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // The root serves as the background directly, and this cast runs before any lookup. A root
      // that is not a LinearLayout therefore throws ClassCastException before any missing child is
      // reported.
      LinearLayout permissionBackground = (LinearLayout) rootView;

      id = R.id.permission_description;
      TextView permissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (permissionDescription == null) {
        break missingId;
      }

      id = R.id.permission_icon;
      ImageView permissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (permissionIcon == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      // rootView and permissionBackground are the same object, exposed under two names.
      return new FragmentPrivacyDetailsListItemBinding((LinearLayout) rootView,
          permissionBackground, permissionDescription, permissionIcon, permissionTitle);
    }
    // Reached only through a break, so id is the first of description, icon and title, checked in
    // that order, that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
