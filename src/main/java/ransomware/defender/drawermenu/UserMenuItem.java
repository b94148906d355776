/*
 * Contract for a drawer row: its data, selection state, view binding and row type.
 */
package ransomware.defender.drawermenu;

import android.view.LayoutInflater;
import android.view.View;

public interface UserMenuItem {
    MenuItemData getData();

    boolean getSelected();

    View getView(LayoutInflater inflater, View view, boolean isSelected);

    int getViewType();
}
