/*
 * Action a drawer item runs on tap, given the current context.
 */
package ransomware.defender.drawermenu;

import android.content.Context;

public interface MenuCallback {

    boolean onMenuItemClick(Context context);

}
