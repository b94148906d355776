/*
 * Asks the user for permission to schedule exact alarms, in a dialog that back presses and outside
 * taps cannot close. Cancel closes it and, when hosted by MainActivity, presents a new
 * MainFragment. OK opens the system's exact-alarm settings page for this app through MainActivity,
 * so the result returns there under request code 151. The window is as wide as the screen less 40
 * pixels.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.main.MainFragment;

public class ScheduleScanDialog extends Dialog {
    /**
     * Kept so the click handlers can check for MainActivity and call into it.
     */
    private final Context context;

    public ScheduleScanDialog(Context context){
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scheduled_scan);
        initWindow();
        initViews();
    }

    private void initViews(){
        LinearLayout frame = findViewById(R.id.frame);
        TextView version = findViewById(R.id.version);
        TextView cancel = findViewById(R.id.cancel);
        TextView ok = findViewById(R.id.ok);
        TextView desc = findViewById(R.id.textDescriptionAllAccessPermission);

        desc.setText(R.string.message_schedule_scan_permission);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleScanDialog.this.dismiss();
                // The fallback fragment is shown only when the dialog is hosted by MainActivity,
                // which has a fragment stack; under any other context, cancel just closes the
                // dialog.
                if(context instanceof MainActivity){
                    ((MainActivity) context).getFragmentStack()
                            .presentFragment(MainFragment.newInstance());
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof MainActivity){
                    // The package: URI points the settings screen at this app's own entry rather
                    // than a list of apps.
                    Uri uri = Uri.parse("package:" + getContext().getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                    ((MainActivity) context).startActivityForResult(intent, 151);
                }

                ScheduleScanDialog.this.dismiss();
            }
        });

    }

    private void initWindow(){
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;

        // Because the dialog is not cancelable, the two buttons are the only way out.
        setCancelable(false);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        final Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        layoutParams.copyFrom(window.getAttributes());
        // The width is in raw pixels, so on a display 1080 pixels wide the dialog is 1040 pixels
        // wide.
        layoutParams.width = w - 40;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
    }
}
