/*
 * Binds a StartFragment to its home-screen views and routes five clickable views to fragment
 * actions: choosing a scan type, starting a scan, updating the engine, opening the last report and
 * toggling the real-time service. Each clickable view is fetched once, cast into its fragment
 * field and also kept in a private field here, so unbind can detach its listener after the
 * fragment field is nulled. The remaining image, progress and status views are plain field
 * bindings. unbind may be called only once.
 */
package ransomware.defender.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import viewbinding.BindingClickListener;
import viewbinding.BindingUtils;

import ransomware.defender.R;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  /**
   * These five fields exist only to reach the clickable views again in unbind. Each must be set in
   * the constructor, since unbind calls setOnClickListener on them without a null check.
   */
  private View selectScanTypeView;

  private View startScanButtonView;

  private View updateButtonView;

  private View scanReportButtonView;

  private View appEnabledButtonView;

  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    View view;
    // All five click handlers call no-argument fragment methods, so the clicked view is not passed
    // on.
    view = BindingUtils.requireView(source, R.id.select_scan_type, "field 'selectScanType' and method 'openSelectDialog'");
    target.selectScanType = BindingUtils.castView(view, R.id.select_scan_type, "field 'selectScanType'", LinearLayout.class);
    selectScanTypeView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.openSelectDialog();
      }
    });
    target.currentScanTypeView = BindingUtils.requireViewAsType(source, R.id.current_scan_type_view, "field 'currentScanTypeView'", TextView.class);
    view = BindingUtils.requireView(source, R.id.start_scan_button, "field 'startScanButton' and method 'startScanning'");
    target.startScanButton = BindingUtils.castView(view, R.id.start_scan_button, "field 'startScanButton'", TextView.class);
    startScanButtonView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.startScanning();
      }
    });
    view = BindingUtils.requireView(source, R.id.update_button, "field 'updateButton' and method 'updateAvEngine'");
    target.updateButton = BindingUtils.castView(view, R.id.update_button, "field 'updateButton'", LinearLayout.class);
    updateButtonView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.updateAvEngine();
      }
    });
    view = BindingUtils.requireView(source, R.id.scan_report_button, "field 'scanReportButton' and method 'goToLastReport'");
    target.scanReportButton = BindingUtils.castView(view, R.id.scan_report_button, "field 'scanReportButton'", LinearLayout.class);
    scanReportButtonView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.goToLastReport();
      }
    });
    view = BindingUtils.requireView(source, R.id.app_enabled_button, "field 'appEnabledButton' and method 'toggleRealTimeService'");
    target.appEnabledButton = BindingUtils.castView(view, R.id.app_enabled_button, "field 'appEnabledButton'", LinearLayout.class);
    appEnabledButtonView = view;
    // Clicks on the enabled-state layout call toggleRealTimeService. The icon and text that sit
    // with it are bound separately below as serviceStatusImage and serviceStatusText.
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.toggleRealTimeService();
      }
    });
    // The views bound from here on are not clickable, so they need no saved View field, and unbind
    // only nulls them.
    target.updateImage = BindingUtils.requireViewAsType(source, R.id.update_image, "field 'updateImage'", ImageView.class);
    target.updateProgress = BindingUtils.requireViewAsType(source, R.id.update_progressbar, "field 'updateProgress'", ProgressBar.class);
    target.serviceStatusImage = BindingUtils.requireViewAsType(source, R.id.app_enabled_state_icon, "field 'serviceStatusImage'", ImageView.class);
    target.serviceStatusText = BindingUtils.requireViewAsType(source, R.id.app_enabled_state_text, "field 'serviceStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    StartFragment target = this.target;
    // Nulling this.target before clearing anything means a repeated call fails on this check
    // rather than touching a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectScanType = null;
    target.currentScanTypeView = null;
    target.startScanButton = null;
    target.updateButton = null;
    target.scanReportButton = null;
    target.appEnabledButton = null;
    target.updateImage = null;
    target.updateProgress = null;
    target.serviceStatusImage = null;
    target.serviceStatusText = null;

    // Each listener removal drops an anonymous class that captured the fragment, so the fragment
    // is no longer reachable from these views.
    selectScanTypeView.setOnClickListener(null);
    selectScanTypeView = null;
    startScanButtonView.setOnClickListener(null);
    startScanButtonView = null;
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
    scanReportButtonView.setOnClickListener(null);
    scanReportButtonView = null;
    appEnabledButtonView.setOnClickListener(null);
    appEnabledButtonView = null;
  }
}
