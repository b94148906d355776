/*
 * Wraps R.layout.spinner_row, exposing only its root, which here is a FrameLayout rather than a
 * LinearLayout. inflate creates the tree and bind checks it for null before casting it into the
 * binding.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ransomware.defender.R;

public final class SpinnerRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SpinnerRowBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only a null root is rejected explicitly; a root that is not a FrameLayout fails at the cast
   * with ClassCastException.
   */
  @NonNull
  public static SpinnerRowBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpinnerRowBinding((FrameLayout) rootView);
  }
}
