/*
 * Alerts the user that a threat was detected, showing at most the last 50 characters of a data
 * string together with the threat's description. It reports the user's choice through the
 * listener, 2 for Delete and 0 for Ignore, and dismisses after either one. The dialog consumes
 * every touch event and ignores Back, so neither an outside tap nor the Back key closes it.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ransomware.defender.R;
import ransomware.defender.model.ThreatModel;

public class ActiveProtectionDialog extends Dialog {

    private final ActiveProtectionDialogListener listener;
    private final String title;
    private final String description;
    private final String data;
    private final ThreatModel threat;

    private final Context context;
    private TextView deleteButton;
    private TextView ignoreButton;
    private TextView threatName;
    private TextView threatTitle;
    private TextView threatMessage;

    /**
     * threat must not be null, because its name and description are read here.
     */
    public ActiveProtectionDialog(Context context, ActiveProtectionDialogListener listener, String data, ThreatModel threat) {
        super(context);

        this.listener = listener;
        this.context = context;
        this.title = threat.getName();
        this.description = threat.getDescription();
        this.threat = threat;
        this.data = data;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_protection);
        initWindow();
        initViews();
    }

    private void initViews() {
        deleteButton = findViewById(R.id.button_delete);
        ignoreButton = findViewById(R.id.button_ignore);
        threatName = findViewById(R.id.threat_second_line);
        threatTitle = findViewById(R.id.threat_title);
        threatMessage = findViewById(R.id.threat_message);

        String name = "";
        // Null data shows an empty line. Longer data keeps only its tail: a 70-character string
        // shows its characters from index 20 to the end.
        if (data != null) {
            if (data.length() > 50) {
                name = data.substring(data.length() - 50);
            } else {
                name = data;
            }
        }
        // This local shadows the field so that a null description is shown as empty text.
        String description = "";
        if (this.description != null) {
            description = this.description;
        }


        threatName.setText(name);
        threatTitle.setText(R.string.threat_detected_apdialog);
        threatMessage.setText(description);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Option 2 is Delete.
                listener.executeSelectedAction(2);
                dismiss();
            }
        });
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Option 0 is Ignore.
                listener.executeSelectedAction(0);
                dismiss();
            }
        });

    }

    private void initWindow() {
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        windowLayoutParams.copyFrom(window.getAttributes());
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(windowLayoutParams);
    }


    /**
     * Returning true for every touch skips Dialog's default handling, which could cancel the
     * dialog on an outside tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The empty body makes Back do nothing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Receives 2 for Delete or 0 for Ignore.
     */
    public interface ActiveProtectionDialogListener {
        public void executeSelectedAction(int option);
    }
}
