/*
 * Binds the update screen's status texts, two update buttons and two progress bars into an
 * UpdateFragment. The definitions button calls updateDefinitions and the app button calls
 * updateApp, each with the clicked view. Both buttons are kept in this object as well as in the
 * fragment so unbind can detach their listeners. unbind nulls every fragment field it set and may
 * run only once.
 */
package ransomware.defender.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ransomware.defender.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  /**
   * Holds the definitions button only for removing its listener in unbind; appUpdateView does the
   * same for the app button.
   */
  private View definitionsUpdateView;

  private View appUpdateView;

  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    View view;
    // The layout ids are positional: the first and second lines of row 1 hold the definition
    // version and status, and those of row 2 hold the app version and status.
    target.currentDefinitionVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_1, "field 'currentDefinitionVersion'", TextView.class);
    target.definitionUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_1, "field 'definitionUpdateStatus'", TextView.class);
    target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
    target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
    // Fails immediately if the id is missing, before the cast below checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.button_update_definitions, "field 'definitionsUpdateButton' and method 'updateDefinitions'");
    target.definitionsUpdateButton = Utils.castView(view, R.id.button_update_definitions, "field 'definitionsUpdateButton'", TextView.class);
    definitionsUpdateView = view;
    // Clicks are debounced, so one quick double tap starts a single definitions update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateDefinitions(v);
      }
    });
    // Same pattern as the definitions button: one lookup supplies both the field and the click
    // target.
    view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
    target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
    appUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateApp(v);
      }
    });
    // Bound after the buttons; each lookup still throws on a missing id, so the order only affects
    // which error shows first.
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress_bar_1, "field 'progress1'", ProgressBar.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'progress2'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    // Fails on a repeated unbind; the fragment's fields were already cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentDefinitionVersion = null;
    target.definitionUpdateStatus = null;
    target.currentAppVersion = null;
    target.appUpdateStatus = null;
    target.definitionsUpdateButton = null;
    target.appUpdateButton = null;
    target.progress1 = null;
    target.progress2 = null;

    // Both listeners hold the fragment through the captured parameter, so each must be removed for
    // the fragment to be released.
    definitionsUpdateView.setOnClickListener(null);
    definitionsUpdateView = null;
    appUpdateView.setOnClickListener(null);
    appUpdateView = null;
  }
}
