/*
 * Binds the privacy details screen layout to typed view references. inflate builds the layout's
 * view tree and passes it to bind. bind looks up each id under the root and stops at the first
 * required view that is absent, throwing with its resource name; if all are found, it hands every
 * view to the private constructor. Callers reach widgets through the public final fields and use
 * getRoot as the screen's content view. The references are fixed at creation and are never looked
 * up again.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentPrivacyDetailsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView appDetailsList;

  /**
   * The only field allowed to be null. bind fetches it without a check, so it stays null when the
   * inflated layout has no view with that id.
   */
  @Nullable
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextView detailsAppDescription;

  @NonNull
  public final ImageView detailsAppIcon;

  @NonNull
  public final TextView detailsAppName;

  @NonNull
  public final ImageView goBackButton;

  @NonNull
  public final TextView noPermissionsWarning;

  @NonNull
  public final TextView uninstallApp;

  /**
   * Private, so every instance comes from bind, which has already checked that each required view
   * exists.
   */
  private FragmentPrivacyDetailsListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView appDetailsList, @Nullable LinearLayout bottomButtonContainer,
      @NonNull RelativeLayout content, @NonNull TextView detailsAppDescription,
      @NonNull ImageView detailsAppIcon, @NonNull TextView detailsAppName,
      @NonNull ImageView goBackButton, @NonNull TextView noPermissionsWarning,
      @NonNull TextView uninstallApp) {
    this.rootView = rootView;
    this.appDetailsList = appDetailsList;
    this.bottomButtonContainer = bottomButtonContainer;
    this.content = content;
    this.detailsAppDescription = detailsAppDescription;
    this.detailsAppIcon = detailsAppIcon;
    this.detailsAppName = detailsAppName;
    this.goBackButton = goBackButton;
    this.noPermissionsWarning = noPermissionsWarning;
    this.uninstallApp = uninstallApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyDetailsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets the parent supply layout params during inflation, while attaching
    // is left to the flag below.
    View root = inflater.inflate(R.layout.fragment_privacy_details_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyDetailsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // The labelled block lets any failed lookup jump straight to the error report below, with id
    // still naming the view that was not found. Reaching the return inside means every required
    // view was present.
    missingId: {
      id = R.id.app_details_list;
      RecyclerView appDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (appDetailsList == null) {
        break missingId;
      }

      // This lookup neither sets id nor checks for null, so a missing container never triggers the
      // error and is stored as null.
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_button_container);

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.details_app_description;
      TextView detailsAppDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailsAppDescription == null) {
        break missingId;
      }

      id = R.id.details_app_icon;
      ImageView detailsAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailsAppIcon == null) {
        break missingId;
      }

      id = R.id.details_app_name;
      TextView detailsAppName = ViewBindings.findChildViewById(rootView, id);
      if (detailsAppName == null) {
        break missingId;
      }

      id = R.id.go_back_button;
      ImageView goBackButton = ViewBindings.findChildViewById(rootView, id);
      if (goBackButton == null) {
        break missingId;
      }

      id = R.id.no_permissions_warning;
      TextView noPermissionsWarning = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionsWarning == null) {
        break missingId;
      }

      id = R.id.uninstall_app;
      TextView uninstallApp = ViewBindings.findChildViewById(rootView, id);
      if (uninstallApp == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException instead of the missing-view error.
      return new FragmentPrivacyDetailsListBinding((LinearLayout) rootView, appDetailsList,
          bottomButtonContainer, content, detailsAppDescription, detailsAppIcon, detailsAppName,
          goBackButton, noPermissionsWarning, uninstallApp);
    }
    // Example: if the RecyclerView and the RelativeLayout are found but the description text is
    // not, id still holds R.id.details_app_description and the message ends with that entry's full
    // resource name of the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
