/*
 * Renders one drawer row from its MenuItemData: it reuses or inflates the row layout, writes the
 * title, and shows the marker only when the row is selected.
 */
package ransomware.defender.drawermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ransomware.defender.R;

public class UserMenuItemImpl implements UserMenuItem {

    private Context context;
    private MenuItemData data;

    private boolean selected =false;
    private int tag = -1;
    private boolean visible = true;

    private TextView title;
    private View marker;

    public UserMenuItemImpl(Context context) {
        this.context = context;
    }

    @Override
    public MenuItemData getData() {
        return data;
    }

    @Override
    public boolean getSelected() {
        return selected;
    }


    @Override
    public View getView(LayoutInflater inflater, View convertView, boolean isSelected) {
        View view = convertView;

        if (view == null) {
            // No parent is passed, so the layout params of the layout's root are not applied.
            view = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        }

        // The title and marker fields point at the row bound last, which changes as the list
        // recycles views.
        title = view.findViewById(R.id.item_title);
        marker = view.findViewById(R.id.active_item_marker);

        title.setText(data.title);
        setSelected(isSelected);

        return view;
    }

    @Override
    public int getViewType() {
        return NavigationDrawerListAdapter.RowType.TYPE_MENU_ITEM.ordinal();
    }

    public void setData(MenuItemData data) {
        this.data = data;
    }

    /**
     * Needs getView to have run first, since marker is only assigned there; INVISIBLE keeps the
     * marker's space, so the title does not shift.
     */
    public void setSelected(boolean p_selected) {
        selected = p_selected;
        if (selected) {
            marker.setVisibility(View.VISIBLE);
        } else {
            marker.setVisibility(View.INVISIBLE);
        }
    }

}
