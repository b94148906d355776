/*
 * Binds a scan history report screen: an icon, three lines of text, a divider and a RecyclerView
 * of threats. inflate builds the view tree and passes it to bind, which requires all six views,
 * checking them in order and throwing with the name of the first missing id. Unlike the privacy
 * screens there is no optional view, so every field is non-null once a binding exists.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentScanHistoryReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any view class is accepted under the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView reportFirstLine;

  @NonNull
  public final ImageView reportIcon;

  @NonNull
  public final TextView reportSecondLine;

  @NonNull
  public final TextView reportThirdLine;

  /**
   * The list of threats for the report; this class only holds the reference and never sets an
   * adapter.
   */
  @NonNull
  public final RecyclerView threatsList;

  private FragmentScanHistoryReportBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView reportFirstLine, @NonNull ImageView reportIcon,
      @NonNull TextView reportSecondLine, @NonNull TextView reportThirdLine,
      @NonNull RecyclerView threatsList) {
    this.rootView = rootView;
    this.divider = divider;
    this.reportFirstLine = reportFirstLine;
    this.reportIcon = reportIcon;
    this.reportSecondLine = reportSecondLine;
    this.reportThirdLine = reportThirdLine;
    this.threatsList = threatsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanHistoryReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the flag below decides whether the parent receives the view.
    View root = inflater.inflate(R.layout.fragment_scan_history_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanHistoryReportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Checks run divider, first line, icon, second line, third line, then threats list; a break
    // leaves id at the first that failed.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.report_first_line;
      TextView reportFirstLine = ViewBindings.findChildViewById(rootView, id);
      if (reportFirstLine == null) {
        break missingId;
      }

      id = R.id.report_icon;
      ImageView reportIcon = ViewBindings.findChildViewById(rootView, id);
      if (reportIcon == null) {
        break missingId;
      }

      id = R.id.report_second_line;
      TextView reportSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (reportSecondLine == null) {
        break missingId;
      }

      id = R.id.report_third_line;
      TextView reportThirdLine = ViewBindings.findChildViewById(rootView, id);
      if (reportThirdLine == null) {
        break missingId;
      }

      id = R.id.threats_list;
      RecyclerView threatsList = ViewBindings.findChildViewById(rootView, id);
      if (threatsList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all six lookups have succeeded.
      return new FragmentScanHistoryReportBinding((LinearLayout) rootView, divider, reportFirstLine,
          reportIcon, reportSecondLine, reportThirdLine, threatsList);
    }
    // Example: if every view but threats_list is found, id is R.id.threats_list and the message
    // names that list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
