/*
 * Binds the report-history screen's views into a ScanReportHistoryFragment's fields; it finds five
 * views in a root view and registers no click handlers. unbind nulls those same fields and throws
 * if called twice. Every id must be present in the layout with the expected type, or the
 * constructor throws.
 */
package ransomware.defender.scanreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import ransomware.defender.R;

public class ScanReportHistoryFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ScanReportHistoryFragment target;

  public ScanReportHistoryFragment_ViewBinding(ScanReportHistoryFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the requested class.
    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScanReportHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With no listeners registered, clearing the fields is all the release work there is.
    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.reportThirdLine = null;
    target.threatsList = null;
  }
}
