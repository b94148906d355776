/*
 * Shows a title-less about dialog with the installed version name and a licence status label, a
 * description, a rights line and a privacy policy text whose links can be tapped. The constructor
 * sets the content view, then sizes the window, then binds the views. initWindow casts the context
 * to MainActivity, so the dialog must be built from that activity. The status label comes from an
 * integer stored under "current_active_option" in the "state_shared_preferences" file. Tapping the
 * outer frame closes the dialog.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.model.ActiveOption;

public class AboutDialog extends Dialog {

    private static final String TAG = AboutDialog.class.getSimpleName();
    /**
     * Used for the package lookup, the preferences read and the MainActivity cast in initWindow.
     */
    private final Context context;

    public AboutDialog(Context context) {
        super(context);

        this.context = context;

        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        initWindow();

        initViews();
    }

    // region initialization

    private void initViews() {
        LinearLayout frame = findViewById(R.id.frame);
        TextView version = findViewById(R.id.version);
        TextView description = findViewById(R.id.description);
        TextView rights_reserved = findViewById(R.id.rights_reserved);
        TextView privacy_policy = findViewById(R.id.privacy_policy);

        // Tapping the frame closes the dialog, since it has no separate close button.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String packageName = context.getPackageName();
        // Stays empty if the package lookup fails, so the version line then shows only the label
        // and the status.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Defaults to ACTIVATION_OPTION_NONE when nothing is stored, which selects the
        // expired-trial status below.
        int currentOption = context
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE);

        Log.e(TAG, "setTrialPeriodWarning: " + currentOption);
        // Stays empty for a stored value that matches none of the four options, leaving only the
        // label and the version name.
        String isProOrTrial = "";
        if (currentOption == ActiveOption.ACTIVATION_OPTION_TRIAL) {
            isProOrTrial = context.getString(R.string.trial);
        } else if (currentOption == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
            isProOrTrial = context.getString(R.string.pro);

        } else if (currentOption == ActiveOption.ACTIVATION_OPTION_CODE) {
            isProOrTrial = context.getString(R.string.pro);

        } else if (currentOption == ActiveOption.ACTIVATION_OPTION_NONE) {
            isProOrTrial = context.getString(R.string.trial_expired_status);
        }
        AVApplication.getAndroidID();
        // Joins the version label, the version name and the status with one space between the name
        // and the status.
        version.setText(this.getContext().getResources().getString(R.string.version) + versionName + " " + isProOrTrial);
        description.setText(R.string.app_desription);
        rights_reserved.setText(R.string.all_rights_reserved);
        privacy_policy.setText(R.string.privacy_policy);
        privacy_policy.setMovementMethod(LinkMovementMethod.getInstance()); //make links clickable

    }


    private void initWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;

        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));

        // Copies the window's current attributes first, so that only width and height change.
        windowLayoutParams.copyFrom(window.getAttributes());
        // The width is in raw pixels, not dp: a 1080 px wide display gives a 1040 px wide dialog.
        windowLayoutParams.width = displayWidth - 40;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
    }

// endregion
}
