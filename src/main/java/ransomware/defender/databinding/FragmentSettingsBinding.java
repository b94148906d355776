/*
 * Binds the views of the fragment_settings layout, whose root is a ScrollView, to six typed public
 * fields. inflate builds the tree and passes its root to bind. bind checks each view by id in
 * order and throws on the first one that is absent, so every field of a returned binding is
 * non-null.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat apSwitch;

  @NonNull
  public final Spinner auDropdown;

  /**
   * Unlike the bottom container in the other bindings here, this one is required, so the settings
   * layout must include it.
   */
  @NonNull
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final Spinner languagesDropdown;

  @NonNull
  public final TextView resetIgnored;

  @NonNull
  public final TextView title;

  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull SwitchCompat apSwitch,
      @NonNull Spinner auDropdown, @NonNull LinearLayout bottomButtonContainer,
      @NonNull Spinner languagesDropdown, @NonNull TextView resetIgnored, @NonNull TextView title) {
    this.rootView = rootView;
    this.apSwitch = apSwitch;
    this.auDropdown = auDropdown;
    this.bottomButtonContainer = bottomButtonContainer;
    this.languagesDropdown = languagesDropdown;
    this.resetIgnored = resetIgnored;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true; passing it to the inflater with attach
   * false still gives the root layout params from that parent.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from ap_switch first to title last. A view of another class under one of these ids
   * gives ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.ap_switch;
      SwitchCompat apSwitch = ViewBindings.findChildViewById(rootView, id);
      if (apSwitch == null) {
        break missingId;
      }

      id = R.id.au_dropdown;
      Spinner auDropdown = ViewBindings.findChildViewById(rootView, id);
      if (auDropdown == null) {
        break missingId;
      }

      id = R.id.bottom_button_container;
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonContainer == null) {
        break missingId;
      }

      id = R.id.languages_dropdown;
      Spinner languagesDropdown = ViewBindings.findChildViewById(rootView, id);
      if (languagesDropdown == null) {
        break missingId;
      }

      id = R.id.reset_ignored;
      TextView resetIgnored = ViewBindings.findChildViewById(rootView, id);
      if (resetIgnored == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ScrollView.
      return new FragmentSettingsBinding((ScrollView) rootView, apSwitch, auDropdown,
          bottomButtonContainer, languagesDropdown, resetIgnored, title);
    }
    // Example: if languages_dropdown is absent, id still holds R.id.languages_dropdown and the
    // message ends with its package:id/languages_dropdown name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
