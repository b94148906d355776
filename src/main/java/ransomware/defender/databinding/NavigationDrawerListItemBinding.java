/*
 * Wraps R.layout.navigation_drawer_list_item and exposes only its LinearLayout root, as no child
 * view is looked up. inflate builds the tree and forwards it to bind, which checks for null and
 * then casts it into the binding.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ransomware.defender.R;

public final class NavigationDrawerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private NavigationDrawerListItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_drawer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nothing is searched inside the tree, so the null test is the only check; a root of another
   * type fails at the cast with ClassCastException.
   */
  @NonNull
  public static NavigationDrawerListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NavigationDrawerListItemBinding((LinearLayout) rootView);
  }
}
