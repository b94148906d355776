/*
 * Opens the about dialog for the given context and always reports the click as handled.
 */
package ransomware.defender.drawermenu.menucallbacks;

import android.content.Context;

import ransomware.defender.dialogs.AboutDialog;
import ransomware.defender.drawermenu.MenuCallback;

public class AboutCallback implements MenuCallback {

    @Override
    public boolean onMenuItemClick(Context context) {
        new AboutDialog(context).show();
        return true;
    }
}
