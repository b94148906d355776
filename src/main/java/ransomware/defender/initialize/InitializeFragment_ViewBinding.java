/*
 * Binds an InitializeFragment's progress bar and message text from a root view, and unbind clears
 * both fields. No click listeners are attached, so there is nothing else to release.
 */
package ransomware.defender.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import viewbinding.BindingUtils;

import ransomware.defender.R;

public class InitializeFragment_ViewBinding implements Unbinder {
  private InitializeFragment target;

  public InitializeFragment_ViewBinding(InitializeFragment target, View source) {
    this.target = target;

    target.progress = BindingUtils.requireViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.message = BindingUtils.requireViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    InitializeFragment target = this.target;
    // The target reference doubles as the bound flag: after the first unbind it is null, so a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.message = null;
  }
}
