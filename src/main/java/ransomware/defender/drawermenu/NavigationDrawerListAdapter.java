/*
 * Feeds the drawer list from a list of UserMenuItem and lets each item build its own row view,
 * telling it whether its position is the selected one. The selected position starts at 0, and
 * setSelected_item redraws the rows so the marker moves.
 */
package ransomware.defender.drawermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<UserMenuItem> mList = null;
    private LayoutInflater mLayoutInflater = null;
    private int selected_item = 0;

    public NavigationDrawerListAdapter(Context context, List<UserMenuItem> list) {
        this.mContext = context;
        this.mList = list;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public UserMenuItem getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelected_item() {
        return selected_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean is_selected = (position == selected_item) ? true : false;

        return this.mList.get(position).getView(this.mLayoutInflater, convertView, is_selected);
    }

    @Override
    public int getViewTypeCount() {
        // Two row types; Android requires each item view type to fall in 0 to count-1, and the
        // menu item ordinal 1 does.
        return RowType.values().length;
    }

    public void setSelected_item(int selected_item) {
        this.selected_item = selected_item;
        // Rebinds the visible rows, so the old selection loses its marker and the new one gains
        // it.
        notifyDataSetChanged();
    }

    public enum RowType {
        TYPE_HEADER,
        TYPE_MENU_ITEM;
    }

}
