/*
 * Finds the scan-progress screen's widgets inside a root view, stores them in a
 * ScanProgressFragment's fields, and makes the stop-scan view call that fragment's stopScanning
 * method. The constructor does every lookup at once, so each listed id must exist in the layout
 * with a matching type, or construction fails. unbind reverses the work by nulling those fields
 * and detaching the click listener, and it may succeed only once per instance.
 */
package ransomware.defender.scanprogress;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ransomware.defender.R;
import ransomware.defender.views.CircularProgressBar;

public class ScanProgressFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while the bindings are live; unbind sets it to null and uses that to reject a
   * second call.
   */
  private ScanProgressFragment target;

  /**
   * Kept apart from target.stopScan so unbind can still detach the listener after the fragment's
   * field has been cleared.
   */
  private View stopScanView;

  public ScanProgressFragment_ViewBinding(final ScanProgressFragment target, View source) {
    this.target = target;

    View view;
    target.indeterminateProgressBar = Utils.findRequiredViewAsType(source, R.id.scan_progress_bar, "field 'indeterminateProgressBar'", ProgressBar.class);
    target.progressBarView = Utils.findRequiredViewAsType(source, R.id.custom_progressBar, "field 'progressBarView'", CircularProgressBar.class);
    target.issuesView = Utils.findRequiredViewAsType(source, R.id.number_of_issues_found, "field 'issuesView'", TextView.class);
    target.currentFileView = Utils.findRequiredViewAsType(source, R.id.current_file, "field 'currentFileView'", TextView.class);
    target.filesScanned = Utils.findRequiredViewAsType(source, R.id.files_scanned, "field 'filesScanned'", TextView.class);
    target.scanStatus = Utils.findRequiredViewAsType(source, R.id.scan_status, "field 'scanStatus'", TextView.class);
    // One lookup serves both the field and the click handler; the quoted text is only used in the
    // exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.stop_scan, "field 'stopScan' and method 'stopScanning'");
    target.stopScan = Utils.castView(view, R.id.stop_scan, "field 'stopScan'", ImageView.class);
    stopScanView = view;
    // The debouncing listener drops clicks that arrive before it re-enables itself, so a quick
    // double tap runs stopScanning once; it captures target directly, which is why unbind must
    // remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopScanning();
      }
    });
    target.preparingForScanTxt = Utils.findRequiredViewAsType(source, R.id.preparingForScanTextView, "field 'preparingForScanTxt'", TextView.class);
    target.preparingForScanLayout = Utils.findRequiredViewAsType(source, R.id.preparingForScanLayout, "field 'preparingForScanLayout'", LinearLayout.class);
    target.filesToScanTxt = Utils.findRequiredViewAsType(source, R.id.filesToScanText, "field 'filesToScanTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanProgressFragment target = this.target;
    // Rejects a repeated unbind instead of clearing a fragment that may already be bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indeterminateProgressBar = null;
    target.progressBarView = null;
    target.issuesView = null;
    target.currentFileView = null;
    target.filesScanned = null;
    target.scanStatus = null;
    target.stopScan = null;
    target.preparingForScanTxt = null;
    target.preparingForScanLayout = null;
    target.filesToScanTxt = null;

    // Without this the view would keep the listener, and through it the fragment, alive after
    // unbinding.
    stopScanView.setOnClickListener(null);
    stopScanView = null;
  }
}
