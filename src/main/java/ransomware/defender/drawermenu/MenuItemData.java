/*
 * Holds one drawer entry: a title, an icon resource, a header flag, a numeric tag and a badge
 * count, plus either a fragment class to open or a callback to run. The constructors chain from
 * the fullest down to the three-argument base, so the tag stays -1 unless one is given.
 * getTargetFragment builds a new fragment by reflection on each call.
 */
package ransomware.defender.drawermenu;

import java.lang.reflect.InvocationTargetException;

import ransomware.defender.BaseFragment;

public class MenuItemData {

    /**
     * Defines the human readable item title
     */
    public String title;
    /**
     * -1 marks an item that was built without a tag.
     */
    public int tag = -1;
    public int notifications_count = 0;
    public boolean is_header;

    /**
     * Resource identifier of the item icon
     */
    public int image_resource;

    public Class targetFragment;

    public MenuCallback menuCallback;

    public MenuItemData(String item_title, int item_image_resource, boolean is_header, int p_tag) {
        this(item_title, item_image_resource, is_header);
        this.tag = p_tag;
    }

    public MenuItemData(String item_title, int item_image_resource, boolean is_header, int p_tag, int notifications_count) {
        this(item_title, item_image_resource, is_header, p_tag);
        this.notifications_count = notifications_count;
    }

    public BaseFragment getTargetFragment() {
        BaseFragment fragment = null;

        if (targetFragment != null) {
            try {
                // Needs a public no-argument constructor; any reflection failure is printed and
                // null is returned.
                fragment = (BaseFragment) targetFragment.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }

    public MenuItemData(String item_title, int item_image_resource, boolean is_header) {
        this.title = item_title;
        this.image_resource = item_image_resource;
        this.is_header = is_header;
    }
}
