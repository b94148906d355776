/*
 * Holds nothing; getRoot always throws IllegalStateException, so callers must never ask this
 * binding for its root view.
 */
package ransomware.defender.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogBuyNowNewBinding implements ViewBinding {
  @Override
  @NonNull
  public View getRoot() {
    throw new IllegalStateException("getRoot() should not be used with 'merge' includes");
  }
}
