/*
 * Holds no views; getRoot always throws IllegalStateException, because a merge include has no root
 * view to return.
 */
package ransomware.defender.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMainBinding implements ViewBinding {
  @Override
  @NonNull
  public View getRoot() {
    throw new IllegalStateException("getRoot() should not be used with 'merge' includes");
  }
}
