/*
 * Starts an engine update away from the click handler and reports the result in a toast. The
 * update is posted to Utilities.uiLooperThread. Its completion is passed back through
 * Utilities.runOnUiThread before the toast is shown.
 */
package ransomware.defender.drawermenu.menucallbacks;

import android.content.Context;
import android.widget.Toast;

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.drawermenu.MenuCallback;
import ransomware.defender.utilities.Utilities;

public class UpdateCallback implements MenuCallback {

    @Override
    public boolean onMenuItemClick(final Context context) {
        // Posting keeps the update call from running inside the click handler itself.
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                Engine.getInstance().update(new IDownloadProgressReceiver() {
                    @Override
                    public void onCompleted(Exception e) {
                        final String s;
                        // A null exception means the update succeeded.
                        if (e != null) {
                            s = "Engine Update Failed";
                        } else {
                            s = "Engine Updated";
                        }
                        Utilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        // Returns before the update finishes; the toast comes later.
        return true;
    }
}
