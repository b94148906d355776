/*
 * Mirrors BuyNowCallback but shows BuyNowNewDialog. No activation or a trial opens the plan
 * picker, whose monthly and yearly choices go to MainActivity's buySubscription. An activated code
 * or subscription gets a toast instead.
 */
package ransomware.defender.drawermenu.menucallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.dialogs.BuyNowNewDialog;
import ransomware.defender.drawermenu.MenuCallback;
import ransomware.defender.model.ActiveOption;

public class BuyNowNewCallback implements MenuCallback {

    @Override
    public boolean onMenuItemClick(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The default covers a state that was never saved.
        int option = preferences.getInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE);
        if (option == ActiveOption.ACTIVATION_OPTION_NONE || option == ActiveOption.ACTIVATION_OPTION_TRIAL) {
            new BuyNowNewDialog(context, new BuyNowNewDialog.BuyNowNewDialogListener() {
                // Works only when the context is a MainActivity; the cast is not checked until a
                // plan is picked.
                @Override
                public void monthlySubscription() {
                    ((MainActivity) context).buySubscription("monthly_subscription");
                }

                @Override
                public void yearlySubscription() {
                    ((MainActivity) context).buySubscription("yearly_subscription_new");
                }
            }).show();
        } else if (option == ActiveOption.ACTIVATION_OPTION_CODE) {
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
        } else if (option == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }
        // Reported as handled in every branch.
        return true;
    }
}
