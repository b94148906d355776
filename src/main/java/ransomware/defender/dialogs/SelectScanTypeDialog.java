/*
 * Shows a white popup, centred horizontally at a vertical offset the caller gives, offering three
 * scan types. Each option stores its code and dismisses, so a dismiss listener can read the choice
 * through getSelection. The value stays -1 if the dialog closes without a tap.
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

public class SelectScanTypeDialog extends Dialog {

    private TextView onDemand, automatic, fileAndFolder;
    private final int yPos;
    /**
     * Codes are 0 for automatic, 1 for on demand and 2 for file and folder; -1 means nothing was
     * chosen.
     */
    private int selection = -1;

    /**
     * public constructor
     * @param context context
     */
    public SelectScanTypeDialog(Context context, int yPos){
        super(context);
        this.yPos = yPos;
        // Must come before setContentView, or the feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_scan_type);
        initWindow();
        initViews();
    }

    private void initViews(){
        onDemand = findViewById(R.id.on_demand);
        automatic = findViewById(R.id.automatic);
        fileAndFolder = findViewById(R.id.file_and_folder);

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
        // Centred horizontally, with y measured from the top, so a yPos of 300 puts the popup 300
        // pixels down.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = yPos;
        // Clearing the dim flag keeps the screen behind at full brightness.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(layoutParams);
    }

    private void setClickListeners(){
        onDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored before dismiss(), so a listener reacting to the dismissal
                // reads the new value.
                selection = 1;
                SelectScanTypeDialog.this.dismiss();
            }
        });
        automatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 0;
                SelectScanTypeDialog.this.dismiss();
            }
        });
        fileAndFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 2;
                SelectScanTypeDialog.this.dismiss();
            }
        });
    }

    public int getSelection(){
        return selection;
    }
}
