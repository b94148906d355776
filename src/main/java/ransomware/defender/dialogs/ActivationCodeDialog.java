/*
 * Collects a five-part activation code in five edit fields and passes the hyphen-joined result to
 * the listener when Activate is tapped. A code can be typed field by field, with focus moving on
 * as each field fills. It can also be filled in one step from the clipboard: when the first field
 * gains focus, on a paste menu action, or when long hyphenated text lands in the first field.
 * Every fill path goes through pasteFromDirectInput, which splits the text on hyphens. tryToEnable
 * rebuilds finalCode on each change and enables Activate only when every field holds exactly five
 * characters. The MainActivity banner is hidden while the dialog is open and shown again on
 * dismiss.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.utilities.CutCopyPasteEditText;
import ransomware.defender.utilities.SimpleTextWatcher;
import ransomware.defender.utilities.Utilities;

public class ActivationCodeDialog extends Dialog {

    /**
     * Receives the joined code from the Activate button.
     */
    private final ActivationCodeDialogListener listener;
    private final Context context;
    /**
     * Set by initWindow; initViews uses it to open the keyboard, so initWindow must run first.
     */
    private Window window;

    private FrameLayout clickableFrame;
    private ImageView closeButton;
    private CutCopyPasteEditText editText1, editText2, editText3, editText4, editText5;
    private TextView activateButton;
    /**
     * True only while pasteFromDirectInput writes the five fields; both text watchers return early
     * while it is set, so that programmatic filling does not move focus or detect a paste again.
     */
    private boolean isPasting = false;
    /**
     * Rebuilt by every tryToEnable call. It stays null until that first runs, and the button stays
     * disabled until then.
     */
    private String finalCode;


    public ActivationCodeDialog(Context context, ActivationCodeDialogListener listener) {
        super(context);

        this.listener = listener;
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activation_code);

        initWindow();
        initViews();
        // Restores the banner that initViews hides, however the dialog is dismissed.
        setOnDismissListener(dialog -> {
            if (context instanceof MainActivity)
                ((MainActivity) context).showBanner();
        });
    }


    // ---------------- MAIN INITIALIZATION ----------------
    private void initViews() {
        if (context instanceof MainActivity)
            ((MainActivity) context).hideBanner();

        // Opens the soft keyboard on the decor view set by initWindow.
        Utilities.showKeyboard(window.getDecorView());

        clickableFrame = findViewById(R.id.clickable_frame);
        closeButton = findViewById(R.id.close_button);

        editText1 = findViewById(R.id.code_edit_text_1);
        editText2 = findViewById(R.id.code_edit_text_2);
        editText3 = findViewById(R.id.code_edit_text_3);
        editText4 = findViewById(R.id.code_edit_text_4);
        editText5 = findViewById(R.id.code_edit_text_5);
        activateButton = findViewById(R.id.button_activate);

        // Initial disabled button style
        activateButton.setEnabled(false);
        // Activate stays disabled and gray until tryToEnable sees all five fields filled.
        activateButton.setBackgroundColor(Color.GRAY);

        clickableFrame.setOnClickListener(v -> dismiss());

        setupEditFields();

        // Sends finalCode as it stands at tap time. Because every text change reruns tryToEnable,
        // it matches the fields shown, e.g. a 29-character code made of five five-character parts.
        activateButton.setOnClickListener(v -> {
            Log.e("ActivationCodeDialog", "Activate clicked");
            listener.sendCode(finalCode);
            dismiss();
        });
    }


    private void initWindow() {
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        window = getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        windowLayoutParams.copyFrom(window.getAttributes());
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(windowLayoutParams);
    }

    // ---------------- CORE PASTE FUNCTIONALITY ----------------

    /**
     * Paste from system clipboard via long-press or menu.
     */
    private void pasteFromClipboard() {
        try {
            // A missing service or an empty clipboard only logs and leaves the fields unchanged.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                Log.e("ActivationCodeDialog", "pasteFromClipboard: empty clipboard");
                return;
            }
            // getText returns null for a clip item without text. The resulting exception, like any
            // other failure here, is caught below and leaves the fields unchanged.
            String pasted = clipboard.getPrimaryClip()
                    .getItemAt(0)
                    .getText()
                    .toString()
                    .trim();
            Log.e("ActivationCodeDialog", "pasteFromClipboard: length=" + pasted.length());
            pasteFromDirectInput(pasted);
        } catch (Exception e) {
            Log.e("ActivationCodeDialog", "pasteFromClipboard EX: " + e.getMessage());
        }
    }

    /**
     * Auto-distribute code across 5 fields.
     */
    private void pasteFromDirectInput(String code) {
        // A null code is logged and ignored.
        if (code == null) {
            Log.e("ActivationCodeDialog", "pasteFromDirectInput: code=null");
            return;
        }
        Log.e("ActivationCodeDialog", "pasteFromDirectInput(): length=" + code.length());

        // Needs exactly five parts: "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY" gives five, while "AB-CD"
        // gives two and is ignored. split drops trailing empty strings, so "A-B-C-D-E-" still
        // gives five. The part lengths are not checked here; tryToEnable decides whether the
        // result is complete.
        String[] parts = code.split("-");
        if (parts.length != 5) {
            Log.e("ActivationCodeDialog", "Invalid part count: " + parts.length);
            return;
        }

        // Set around the writes so that the watchers skip each intermediate change, and cleared
        // before one final tryToEnable covers all five fields.
        isPasting = true;
        editText1.setText(parts[0].trim());
        editText2.setText(parts[1].trim());
        editText3.setText(parts[2].trim());
        editText4.setText(parts[3].trim());
        editText5.setText(parts[4].trim());
        isPasting = false;

        tryToEnable();
        Log.i("ActivationCodeDialog", "pasteFromDirectInput: code filled successfully");
    }

    /**
     * Automatically read clipboard if code detected
     */
    private void checkClipboard(String source) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Returns quietly when there is nothing to read, since this check runs automatically.
            if (clipboard == null || !clipboard.hasPrimaryClip()) return;

            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns non-text items into text, unlike the getText call in
                // pasteFromClipboard.
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                String clipboardText = text.toString().trim();
                Log.d("ActivationCodeDialog", "Clipboard(" + source + "): length=" + clipboardText.length());

                // Only text containing a hyphen and longer than 20 characters is distributed; a
                // full code of five five-character parts is 29 characters.
                if (clipboardText.contains("-") && clipboardText.length() > 20) {
                    pasteFromDirectInput(clipboardText);
                }
            }
        } catch (Exception e) {
            Log.e("ActivationCodeDialog", "checkClipboard EX: " + e.getMessage());
        }
    }

    // ---------------- EDIT TEXT SETUP ----------------


    private void setupEditFields() {
        // base colors
        editText1.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        editText2.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        editText3.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        editText4.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        editText5.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);

        // The first field gets initial focus, and each later focus gain on it rechecks the
        // clipboard.
        editText1.requestFocus();
        editText1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                checkClipboard("focus");
            }
        });
        // Paste event from context menu
        CutCopyPasteEditText.OnCutCopyPasteListener pasteListener = new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCopy() {
                Log.d("ActivationCodeDialog", "onCopy()");
            }

            @Override
            public void onCut() {
                Log.d("ActivationCodeDialog", "onCut()");
            }

            @Override
            public void onPaste() {
                Log.e("ActivationCodeDialog", "onPaste() triggered -> pasteFromClipboard()");
                pasteFromClipboard();
            }
        };

        editText1.setOnCutCopyPasteListener(pasteListener);
        editText2.setOnCutCopyPasteListener(pasteListener);
        editText3.setOnCutCopyPasteListener(pasteListener);
        editText4.setOnCutCopyPasteListener(pasteListener);
        editText5.setOnCutCopyPasteListener(pasteListener);

        // Auto-switch fields and enable logic
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isPasting) return;

                tryToEnable();
                // The else-if chain moves focus at most one field per change. For example, typing
                // the fifth character into field 2 moves focus to field 3.
                if (editText1.hasFocus() && editText1.length() == 5)
                    editText2.requestFocus();
                else if (editText2.hasFocus() && editText2.length() == 5)
                    editText3.requestFocus();
                else if (editText3.hasFocus() && editText3.length() == 5)
                    editText4.requestFocus();
                else if (editText4.hasFocus() && editText4.length() == 5)
                    editText5.requestFocus();

                // Checked separately because field 5 has no next field; filling it closes the
                // keyboard instead.
                if (editText5.hasFocus() && editText5.length() == 5)
                    Utilities.hideKeyboard(editText5);
            }
        };

        editText1.addTextChangedListener(watcher);
        editText2.addTextChangedListener(watcher);
        editText3.addTextChangedListener(watcher);
        editText4.addTextChangedListener(watcher);
        editText5.addTextChangedListener(watcher);

// Detect paste directly into first field
        editText1.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isPasting) return;
                String text = s.toString().trim();
                Log.d("ActivationCodeDialog", "afterTextChanged[editText1]: length=" + text.length());
                // Same heuristic as checkClipboard. If the text does not split into five parts, it
                // stays in field 1, whose length is then not five, so Activate stays disabled.
                if (text.contains("-") && text.length() > 20) {
                    Log.e("ActivationCodeDialog", "inline paste detected");
                    pasteFromDirectInput(text);
                }
                tryToEnable();
            }
        });
    }


    private void tryToEnable() {
        // Joins the trimmed fields even when some are incomplete; for example, only field 1
        // holding "ABCDE" gives "ABCDE----".
        finalCode = editText1.getText().toString().trim() + "-" +
                editText2.getText().toString().trim() + "-" +
                editText3.getText().toString().trim() + "-" +
                editText4.getText().toString().trim() + "-" +
                editText5.getText().toString().trim();

        Log.e("ActivationCodeDialog", "tryToEnable(): len=" + finalCode.length());

        // Uses each field's length as typed; all five must be exactly five characters to enable
        // the button.
        if (editText1.length() == 5 && editText2.length() == 5 && editText3.length() == 5 &&
                editText4.length() == 5 && editText5.length() == 5) {
            activateButton.setEnabled(true);
            activateButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenButton));
        } else {
            activateButton.setEnabled(false);
            activateButton.setBackgroundColor(Color.GRAY);
        }
    }

    // ---------------- CALLBACK INTERFACE ----------------
    public interface ActivationCodeDialogListener {
        /**
         * Called with the hyphen-joined code just before the dialog dismisses.
         */
        void sendCode(String code);
    }
}
