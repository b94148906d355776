/*
 * Handles the activation code entry by reading the saved activation state. With none or a trial it
 * opens a code dialog; with a code or a subscription it only shows a toast. An entered code is
 * upper-cased and sent with the device's Android ID for registration.
 */
package ransomware.defender.drawermenu.menucallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import ransomware.defender.AVApplication;
import ransomware.defender.R;
import ransomware.defender.dialogs.ActivationCodeDialog;
import ransomware.defender.drawermenu.MenuCallback;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.retrofit.Communicator;

public class ActivationCodeCallback implements MenuCallback {

    @Override
    public boolean onMenuItemClick(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // A missing key counts as no activation.
        int option = preferences.getInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE);
        if (option == ActiveOption.ACTIVATION_OPTION_NONE || option == ActiveOption.ACTIVATION_OPTION_TRIAL) {
            new ActivationCodeDialog(context, new ActivationCodeDialog.ActivationCodeDialogListener() {
                @Override
                public void sendCode(String code) {
                    // Upper-cased before sending, so abc12 is sent as ABC12.
                    code = code.toUpperCase();
                    Log.e("ActivationCodeCallback", "sendCode");
                    String id = AVApplication.getAndroidID();
                    new Communicator(context).registerCode(code, id);
                }
            }).show();
        } else if (option == ActiveOption.ACTIVATION_OPTION_CODE) {
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
        } else if (option == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }
        // Any other stored value falls through with no UI, yet the click is still reported as
        // handled.
        return true;
    }
}
