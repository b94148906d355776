/*
 * Binds a HistoryFragment to its view tree. The constructor fills the select-all checkbox, the
 * report list and two clickable layouts, sending clicks on them to deleteSelected and
 * openSelectDialog, and unbind clears those fields and listeners. A second unbind throws, because
 * the first one nulls the target reference.
 */
package ransomware.defender.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import viewbinding.BindingClickListener;
import viewbinding.BindingUtils;

import ransomware.defender.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View deleteSelectedView;

  private View changeHistoryOptionsView;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    target.checkBoxSelectAll = BindingUtils.requireViewAsType(source, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
    target.reportsList = BindingUtils.requireViewAsType(source, R.id.reports_list, "field 'reportsList'", RecyclerView.class);
    View view;
    view = BindingUtils.requireView(source, R.id.delete_history, "field 'deleteSelected' and method 'deleteSelected'");
    target.deleteSelected = BindingUtils.castView(view, R.id.delete_history, "field 'deleteSelected'", LinearLayout.class);
    deleteSelectedView = view;
    // The listener holds the fragment through the captured target, which is why unbind must detach
    // it.
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.deleteSelected(clickedView);
      }
    });
    // Unlike the delete handler, the change-history click calls openSelectDialog without passing
    // the clicked view along.
    view = BindingUtils.requireView(source, R.id.change_history, "field 'changeHistoryOptions' and method 'openSelectDialog'");
    target.changeHistoryOptions = BindingUtils.castView(view, R.id.change_history, "field 'changeHistoryOptions'", LinearLayout.class);
    changeHistoryOptionsView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.openSelectDialog();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // Guards against a repeated unbind; this.target is null only after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxSelectAll = null;
    target.reportsList = null;
    target.deleteSelected = null;
    target.changeHistoryOptions = null;

    // The saved view fields are used here because the fragment's fields were already set to null
    // above.
    deleteSelectedView.setOnClickListener(null);
    deleteSelectedView = null;
    changeHistoryOptionsView.setOnClickListener(null);
    changeHistoryOptionsView = null;
  }
}
