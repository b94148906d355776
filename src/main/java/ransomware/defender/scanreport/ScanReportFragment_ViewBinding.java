/*
 * Binds the scan-report screen's views to a ScanReportFragment and routes three clickable views to
 * its handlers. The back view is stored in a field and calls goToLastReport with no arguments. The
 * delete and ignore views get no field and pass the clicked view to deleteSelectedThreats and
 * ignoreSelectedThreats. Each clickable view is also kept in this object so unbind can detach its
 * listener. unbind nulls every field it set and works only once.
 */
package ransomware.defender.scanreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ransomware.defender.R;

public class ScanReportFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings have already been released.
   */
  private ScanReportFragment target;

  /**
   * This field and the next two hold the clicked views only so their listeners can be removed;
   * only the first of them is also copied into a fragment field.
   */
  private View backToMainView;

  private View deleteThreatsView;

  private View ignoreThreatsView;

  public ScanReportFragment_ViewBinding(final ScanReportFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has a different type, so a
    // layout change that drops one of these ids breaks construction right here.
    target.lastPresent = Utils.findRequiredViewAsType(source, R.id.last_present, "field 'lastPresent'", LinearLayout.class);
    target.lastPresentNoIssues = Utils.findRequiredViewAsType(source, R.id.last_present_no_issues, "field 'lastPresentNoIssues'", LinearLayout.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMsg'", TextView.class);
    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.secondLineNoIssues = Utils.findRequiredViewAsType(source, R.id.report_second_line_no_issues, "field 'secondLineNoIssues'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
    target.deleteIgnoreButtons = Utils.findRequiredViewAsType(source, R.id.ignore_delete_buttons, "field 'deleteIgnoreButtons'", LinearLayout.class);
    // The description names both the field and the method because this single view feeds both.
    view = Utils.findRequiredView(source, R.id.back_to_main, "field 'backToMain' and method 'goToLastReport'");
    target.backToMain = Utils.castView(view, R.id.back_to_main, "field 'backToMain'", TextView.class);
    backToMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToLastReport();
      }
    });
    // The lookup still fails on a missing id even though no field is stored, because the handler
    // needs the view.
    view = Utils.findRequiredView(source, R.id.delete_threats, "method 'deleteSelectedThreats'");
    deleteThreatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on, unlike goToLastReport, which takes no argument.
        target.deleteSelectedThreats(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ignore_threats, "method 'ignoreSelectedThreats'");
    ignoreThreatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ignoreSelectedThreats(v);
      }
    });
  }

  @Override
  public void unbind() {
    ScanReportFragment target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lastPresent = null;
    target.lastPresentNoIssues = null;
    target.errorMsg = null;
    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.secondLineNoIssues = null;
    target.reportThirdLine = null;
    target.threatsList = null;
    target.deleteIgnoreButtons = null;
    target.backToMain = null;

    // Listeners capture the final target parameter, so they would keep calling the fragment unless
    // removed here.
    backToMainView.setOnClickListener(null);
    backToMainView = null;
    deleteThreatsView.setOnClickListener(null);
    deleteThreatsView = null;
    ignoreThreatsView.setOnClickListener(null);
    ignoreThreatsView = null;
  }
}
