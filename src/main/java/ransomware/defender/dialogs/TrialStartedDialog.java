/*
 * Shows a popup with no title bar and no frame, holding a close icon and two text actions. Close
 * and dismiss only hide it. The code action first calls the listener's insertCode and then hides
 * it, so the caller decides what entering a code does. The constructor fixes the order: drop the
 * title, set the layout, size the window, then wire the views.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ransomware.defender.R;

public class TrialStartedDialog extends Dialog {

    private final Context context;

    private ImageView closeButton;
    private TextView dismiss, haveCode;
    /**
     * Receives the code request; it must be non-null, because the code action calls it without a
     * check.
     */
    private final TrialStartedDialogListener listener;

    public TrialStartedDialog(Context context, TrialStartedDialogListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // hide title bar of dialog box
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set content view for the dialog box
        setContentView(R.layout.dialog_trial_started);

        // Window sizing and the findViewById lookups both depend on the content view set above, so
        // they must come after it.
        initWindow();
        initViews();
    }

    private void initViews() {
        closeButton = findViewById(R.id.close_button);
        dismiss = findViewById(R.id.dismiss);
        haveCode = findViewById(R.id.i_have_a_code);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        haveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so its handler runs while the dialog is still
                // showing.
                listener.insertCode();
                dismiss();
            }
        });
    }

    private void initWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        // When the keyboard opens, the window pans instead of resizing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Starting from the window's current attributes keeps every other setting; only width and
        // height are changed, so the window wraps the layout.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    public interface TrialStartedDialogListener {

        public void insertCode();

    }
}
