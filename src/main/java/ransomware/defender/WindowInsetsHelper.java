package ransomware.defender;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window inset handling shared by the screens.
 */
public class WindowInsetsHelper {

    /**
     * Sets the view's bottom padding to the navigation bar height; the other sides keep their
     * layout values. The insets are returned unconsumed.
     */
    public static void applyBottomInsets(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navigationBars.bottom);
            return insets;
        });
    }
}
