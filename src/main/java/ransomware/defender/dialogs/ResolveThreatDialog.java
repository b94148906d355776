/*
 * Shows a small popup near the top-right of the screen, at a vertical offset the caller gives,
 * offering only the ways to resolve a threat that its ThreatModel allows. The constructor sets up
 * the window first and the views second. initViews hides all three options, shows each one listed
 * in the model's possible actions, then wires their clicks. A tap stores the matching USER_ACTION
 * value and dismisses, so code that reacts to the dismissal can read the choice through
 * getSelection.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ransomware.defender.R;
import ransomware.defender.model.ThreatModel;

public class ResolveThreatDialog extends Dialog {

    @SuppressWarnings("unused")
    private static final String TAG = SelectScanTypeDialog.class.getSimpleName();
    private TextView ignore, delete, uninstall;
    private final int yPos;
    private final ThreatModel model;
    /**
     * Holds the chosen USER_ACTION value, and stays 0 when the dialog closes without a tap on an
     * option.
     */
    private int selection;

    /**
     * public constructor
     * @param context context
     */
    public ResolveThreatDialog(Context context, int yPos, ThreatModel model){
        super(context);
        this.yPos = yPos;
        this.model = model;
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resolve_threat);
        initWindow();
        initViews();
    }

    private void initViews(){
        ignore = findViewById(R.id.ignore);
        delete = findViewById(R.id.delete);
        uninstall = findViewById(R.id.uninstall);

        // Starting with everything hidden means an option appears only if the model lists it, and
        // a duplicate entry just sets VISIBLE again.
        ignore.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        uninstall.setVisibility(View.GONE);

        // 0 = ignore, 1 = delete, 2 = uninstall
        for (int i = 0; i < model.getPossibleActions().length; i++) {
            // Entries other than the three known actions are skipped, and an empty array leaves
            // the popup with no visible option.
            if(model.getPossibleActions()[i] == ThreatModel.USER_ACTION.IGNORED){
                ignore.setVisibility(View.VISIBLE);
            }else if(model.getPossibleActions()[i] == ThreatModel.USER_ACTION.DELETED){
                delete.setVisibility(View.VISIBLE);
            }else if(model.getPossibleActions()[i] == ThreatModel.USER_ACTION.UNINSTALLED){
                uninstall.setVisibility(View.VISIBLE);
            }
        }

        setClickListeners();
    }

    /**
     * init the dialog to adjust its dimension
     */
    private void initWindow(){
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        final Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // With top-right gravity, y is the distance down from the top edge, so a yPos of 200 puts
        // the popup 200 pixels down and flush right.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.y = yPos;
        // Clearing this flag keeps the screen behind the popup undimmed.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // The window ends up transparent, so only the dialog's content view is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    private void setClickListeners(){
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before dismiss(), so a dismiss listener already sees the
                // choice.
                selection = ThreatModel.USER_ACTION.IGNORED;
                ResolveThreatDialog.this.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = ThreatModel.USER_ACTION.DELETED;
                ResolveThreatDialog.this.dismiss();
            }
        });
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = ThreatModel.USER_ACTION.UNINSTALLED;
                ResolveThreatDialog.this.dismiss();
            }
        });
    }

    public int getSelection(){
        return selection;
    }
}
