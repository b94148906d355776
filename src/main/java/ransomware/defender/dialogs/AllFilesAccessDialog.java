/*
 * Explains why the app needs access to all files and lets the user open the system settings page
 * for that permission or decline. OK and the image both launch the all-files-access settings
 * screen for this package through MainActivity with request code 150, so the result returns to
 * that activity. Cancel instead presents a new MainFragment through the activity's fragment stack.
 * The dialog cannot be cancelled, so Back and outside taps do not close it. initWindow casts the
 * context to MainActivity, which therefore must host the dialog.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.main.MainFragment;

public class AllFilesAccessDialog extends Dialog {

    private final Context context;

    public AllFilesAccessDialog(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_description_for_all_access_permission);

        initWindow();

        initViews();
    }

    private void initViews() {
        LinearLayout frame = findViewById(R.id.frame);
        ImageView image = findViewById(R.id.allFilesAccessImg);
        TextView version = findViewById(R.id.version);

        // From here on, the variable named version holds the cancel button.
        version = findViewById(R.id.cancel);

        TextView ok = findViewById(R.id.ok);

        TextView description = findViewById(R.id.textDescriptionAllAccessPermission);


        description.setText(R.string.textAVDescriptionAllAccessPermission);


        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining dismisses first and then shows the main screen, but only when hosted
                // by MainActivity.
                dismiss();
                if (context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.getFragmentStack().presentFragment(MainFragment.newInstance());
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MainActivity) {
                    // The "package:" URI opens this app's own entry on the settings screen.
                    Uri uri = Uri.parse("package:" + getContext().getPackageName());
                    // This settings action exists from Android 11 (API 30).
                    Intent intentall = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    ((MainActivity) context).startActivityForResult(intentall, 150);
                }
                // Dismisses even when the context is not MainActivity, in which case no settings
                // screen opens.
                dismiss();
            }
        });
        // Tapping the image behaves exactly like OK.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MainActivity) {
                    Uri uri = Uri.parse("package:" + getContext().getPackageName());
                    Intent intentall = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    ((MainActivity) context).startActivityForResult(intentall, 150);
                }
                dismiss();
            }
        });
    }

    private void initWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        // Without this, Back or an outside tap could close the dialog without an explicit choice.
        this.setCancelable(false);
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this.getContext(), R.color.colorAccent)));
        windowLayoutParams.copyFrom(window.getAttributes());
        // Raw pixels: a 1080 px display gives a 1040 px wide dialog.
        windowLayoutParams.width = displayWidth - 40;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
    }
}
