/*
 * Extends the compat EditText so that one optional listener hears about cut, copy or paste from
 * the text menu, only after the superclass has handled the menu id. The superclass's return value
 * is passed back unchanged.
 */
package ransomware.defender.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells a listener when the user cuts, copies or pastes through the text menu,
 * after the field has done so itself.
 */
public class CutCopyPasteEditText extends AppCompatEditText {

    public interface OnCutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    private OnCutCopyPasteListener listener;

    public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so the listener fires after the field has acted, whether or
        // not it consumed the id.
        boolean consumed = super.onTextContextMenuItem(id);
        if (listener != null) {
            if (id == android.R.id.cut) {
                listener.onCut();
            } else if (id == android.R.id.copy) {
                listener.onCopy();
            } else if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
                listener.onPaste();
            }
        }
        return consumed;
    }
}
