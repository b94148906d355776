/*
 * Binds one app row of the privacy app list, giving typed access to the app icon, the name and the
 * arrow icon. bind checks the three child ids in order and throws naming the first one missing.
 * The row's root LinearLayout doubles as the buttonApp field.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentPrivacyListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appListIcon;

  @NonNull
  public final TextView appListName;

  @NonNull
  public final ImageView arowIcon;

  /**
   * The same object as the root view; bind assigns it without a lookup.
   */
  @NonNull
  public final LinearLayout buttonApp;

  private FragmentPrivacyListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appListIcon, @NonNull TextView appListName, @NonNull ImageView arowIcon,
      @NonNull LinearLayout buttonApp) {
    this.rootView = rootView;
    this.appListIcon = appListIcon;
    this.appListName = appListName;
    this.arowIcon = arowIcon;
    this.buttonApp = buttonApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the parent only gets the row when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_privacy_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Lookups run icon, name, then arrow; the first null breaks out with id still set to that
    // view's id.
    missingId: {
      id = R.id.app_list_icon;
      ImageView appListIcon = ViewBindings.findChildViewById(rootView, id);
      if (appListIcon == null) {
        break missingId;
      }

      id = R.id.app_list_name;
      TextView appListName = ViewBindings.findChildViewById(rootView, id);
      if (appListName == null) {
        break missingId;
      }

      id = R.id.arow_icon;
      ImageView arowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arowIcon == null) {
        break missingId;
      }

      // Assigned only after all child lookups succeed, so a wrong root type fails with
      // ClassCastException rather than with the missing-view message.
      LinearLayout buttonApp = (LinearLayout) rootView;

      return new FragmentPrivacyListItemBinding((LinearLayout) rootView, appListIcon, appListName,
          arowIcon, buttonApp);
    }
    // Converts the numeric id of the absent child back to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
