/*
 * Builds the drawer's item list once and caches it. getUserMenuItems turns each MenuItemData from
 * the fixed list into a UserMenuItemImpl, keeps them in order, and records each data object in a
 * map keyed by tag. Which entries exist depends on the pro status read when the list is built;
 * because of the cache, a later change to that status does not alter this provider's list.
 */
package ransomware.defender.drawermenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ransomware.defender.AVApplication;
import ransomware.defender.R;
import ransomware.defender.drawermenu.menucallbacks.AboutCallback;
import ransomware.defender.drawermenu.menucallbacks.ActivationCodeCallback;
import ransomware.defender.drawermenu.menucallbacks.BuyNowNewCallback;
import ransomware.defender.history.HistoryFragment;
import ransomware.defender.main.MainFragment;
import ransomware.defender.privacymain.PrivacyMainFragment;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.settings.SettingsFragment;
import ransomware.defender.update.UpdateFragment;

public class MenuProvider {

    private Context context;
    private List<UserMenuItem> userMenuItems;
    private Map<Integer, MenuItemData> mappedItems;

    public MenuProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns the entries in display order: eight that open fragments, then activation code and
     * buy now only for non-pro users, then about with a callback. That gives 11 items for a
     * non-pro app and 9 for a pro one; all use icon 0 and none is a header.
     */
    private List<MenuItemData> getUserMenuItemVOList() {
        List<MenuItemData> list = new ArrayList<>();

        MenuItemData d;

        d = new MenuItemData(context.getString(R.string.home), 0, false, 0);
        d.targetFragment = MainFragment.class;
        list.add(d);

        // Tags 1 and 2 open the same fragment as home.
        d = new MenuItemData(context.getString(R.string.automatic_period_scan), 0, false, 1);
        d.targetFragment = MainFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.file_and_folder_scan), 0, false, 2);
        d.targetFragment = MainFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.scan_report_menu), 0, false, 3);
        d.targetFragment = ScanReportFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.history), 0, false, 4);
        d.targetFragment = HistoryFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.privacy_advisor), 0, false, 5);
        d.targetFragment = PrivacyMainFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.update_menu), 0, false, 6);
        d.targetFragment = UpdateFragment.class;
        list.add(d);

        d = new MenuItemData(context.getString(R.string.settings), 0, false, 7);
        d.targetFragment = SettingsFragment.class;
        list.add(d);

        // Shares tag 7 with settings and buy now, so the tag map keeps only the last of these
        // added: buy now for non-pro, settings for pro.
        d = new MenuItemData(context.getString(R.string.activation_code), 0, false, 7);
        d.menuCallback = new ActivationCodeCallback();
        if (!AVApplication.isAppPro()) {
            list.add(d);
        }

        d = new MenuItemData(context.getString(R.string.buy_now), 0, false, 7);
        d.menuCallback = new BuyNowNewCallback();
        if (!AVApplication.isAppPro()) {
            list.add(d);
        }

        d = new MenuItemData(context.getString(R.string.about), 0, false, 8);
        d.menuCallback = new AboutCallback();
        list.add(d);


        return list;
    }

    public List<UserMenuItem> getUserMenuItems() {

        // Both collections are built together on the first call only; later calls return the same
        // list.
        if (userMenuItems == null) {
            userMenuItems = new ArrayList<>();
            mappedItems = new HashMap<>();

            // Build the menu item data
            List<MenuItemData> itemDataList = getUserMenuItemVOList();

            // Construct menu items from the data
            for (int i = 0; i < itemDataList.size(); ++i) {
                UserMenuItemImpl menuItem = new UserMenuItemImpl(context);
                menuItem.setData(itemDataList.get(i));
                userMenuItems.add(menuItem);

                // Map tag to a menu item
                mappedItems.put(itemDataList.get(i).tag, itemDataList.get(i));
            }
        }

        return userMenuItems;
    }
}
