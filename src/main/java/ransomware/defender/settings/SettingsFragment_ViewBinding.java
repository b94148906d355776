/*
 * Binds the settings screen's switch, two dropdowns and reset button into a SettingsFragment, and
 * makes the reset button call resetIgnored with the clicked view. Lookups fail at construction if
 * an id is missing or mistyped. unbind clears the fields and detaches the button's listener, and
 * it throws if called a second time.
 */
package ransomware.defender.settings;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ransomware.defender.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Held here so unbind can detach the listener after target.resetIgnoredButton is already null.
   */
  private View resetIgnoredView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.apSwitch = Utils.findRequiredViewAsType(source, R.id.ap_switch, "field 'apSwitch'", SwitchCompat.class);
    target.auSpinner = Utils.findRequiredViewAsType(source, R.id.au_dropdown, "field 'auSpinner'", Spinner.class);
    target.languagesSpinner = Utils.findRequiredViewAsType(source, R.id.languages_dropdown, "field 'languagesSpinner'", Spinner.class);
    // A single lookup provides both the field and the click target, so the two always refer to the
    // same view.
    view = Utils.findRequiredView(source, R.id.reset_ignored, "field 'resetIgnoredButton' and method 'resetIgnored'");
    target.resetIgnoredButton = Utils.castView(view, R.id.reset_ignored, "field 'resetIgnoredButton'", TextView.class);
    resetIgnoredView = view;
    // Debounced, so a rapid double tap does not run resetIgnored twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetIgnored(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.apSwitch = null;
    target.auSpinner = null;
    target.languagesSpinner = null;
    target.resetIgnoredButton = null;

    // Removes the listener that captured the fragment, so the view no longer references it.
    resetIgnoredView.setOnClickListener(null);
    resetIgnoredView = null;
  }
}
