/*
 * Explains that required permissions were not granted and offers two ways out. If isDenied is
 * false, the primary button asks for the permissions again through the activity held by BackStack.
 * If isDenied is true, it opens this app's system settings page and finishes that activity. Cancel
 * also finishes the activity.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import ransomware.defender.BackStack;
import ransomware.defender.MainActivity;
import ransomware.defender.R;

public class PermissionsDialog extends Dialog implements View.OnClickListener {
    private Button tryAgainBtn;
    private Button cancelBtn;
    private TextView messageTextView;
    /**
     * True when the user must be sent to system settings rather than asked again. It decides both
     * the texts and the primary button's action.
     */
    private boolean isDenied;

    public PermissionsDialog(@NonNull Context context, boolean isDenied){
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_permissions);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());

        Resources resources = context.getResources();
        DisplayMetrics metrics= resources.getDisplayMetrics();
        // Sets the width to 90% of the screen width, truncated to int; for example, 1080 px gives
        // 972 px. setLayout then applies that width with wrap-content height.
        lp.width = (int)(metrics.widthPixels*0.9);
        this.getWindow().setAttributes(lp);
        this.getWindow().setLayout(lp.width, WindowManager.LayoutParams.WRAP_CONTENT);

        this.isDenied = isDenied;

        tryAgainBtn = findViewById(R.id.try_again_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        messageTextView = findViewById(R.id.message_text_view);

        Log.e("MOJ_DEBUG:", "is it denied: " + isDenied);

        if(!isDenied){
            messageTextView.setText(R.string.those_permisisons_are_requied_to_use_app);
            tryAgainBtn.setText(R.string.please_try_again);
        } else {
            messageTextView.setText(R.string.please_go_to_settings);
            tryAgainBtn.setText(R.string.settings);
        }

        tryAgainBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        MainActivity activity = BackStack.getInstance().getActivity();
        if(id == R.id.try_again_btn) {
            if(!isDenied){
                if (activity != null) {
                    // From API 33 (Android 13) the notification permission array is requested;
                    // older versions get the general array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(activity, MainActivity.PERMISSIONS_NOTIFICATION, 1);
                    } else {
                        ActivityCompat.requestPermissions(activity, MainActivity.PERMISSIONS, 1);
                    }
                    // Dismisses only when an activity is available. With no activity the tap does
                    // nothing and the dialog stays open.
                    this.dismiss();
                }
            } else if (activity != null) {
                // Opens this package's app details screen so the user can grant permissions by
                // hand, then finishes the activity.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if(id == R.id.cancel_btn) {
            if(activity != null) {
                activity.finish();
            }
        }
    }
}
