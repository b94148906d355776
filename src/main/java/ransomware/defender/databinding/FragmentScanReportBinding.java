/*
 * Binds the views of the fragment_scan_report layout, whose root is a FrameLayout, to typed final
 * fields. inflate builds the tree and hands its root to bind, and bind can also be called on a
 * tree inflated elsewhere. Lookups run in a fixed order starting with back_to_main. The first
 * required view that is absent ends binding with an exception naming its id. A returned binding
 * thus holds non-null values in all @NonNull fields, and only bottomButtonContainer may be null.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentScanReportBinding implements ViewBinding {
  /**
   * Top-level FrameLayout of the tree; bind fills it by casting the view it receives.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backToMain;

  /**
   * Optional: bind never tests this lookup, so the field is null when no descendant has this id.
   */
  @Nullable
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final LinearLayout deleteThreats;

  /**
   * Typed as plain View, so a widget of any class under the divider id satisfies the binding.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout ignoreDeleteButtons;

  @NonNull
  public final LinearLayout ignoreThreats;

  @NonNull
  public final LinearLayout lastPresent;

  @NonNull
  public final LinearLayout lastPresentNoIssues;

  @NonNull
  public final TextView reportFirstLine;

  @NonNull
  public final ImageView reportIcon;

  @NonNull
  public final TextView reportSecondLine;

  @NonNull
  public final TextView reportSecondLineNoIssues;

  @NonNull
  public final TextView reportThirdLine;

  @NonNull
  public final RecyclerView threatsList;

  /**
   * Private; instances come only from bind, after every required lookup has returned non-null.
   */
  private FragmentScanReportBinding(@NonNull FrameLayout rootView, @NonNull TextView backToMain,
      @Nullable LinearLayout bottomButtonContainer, @NonNull LinearLayout deleteThreats,
      @NonNull View divider, @NonNull TextView errorMessage,
      @NonNull LinearLayout ignoreDeleteButtons, @NonNull LinearLayout ignoreThreats,
      @NonNull LinearLayout lastPresent, @NonNull LinearLayout lastPresentNoIssues,
      @NonNull TextView reportFirstLine, @NonNull ImageView reportIcon,
      @NonNull TextView reportSecondLine, @NonNull TextView reportSecondLineNoIssues,
      @NonNull TextView reportThirdLine, @NonNull RecyclerView threatsList) {
    this.rootView = rootView;
    this.backToMain = backToMain;
    this.bottomButtonContainer = bottomButtonContainer;
    this.deleteThreats = deleteThreats;
    this.divider = divider;
    this.errorMessage = errorMessage;
    this.ignoreDeleteButtons = ignoreDeleteButtons;
    this.ignoreThreats = ignoreThreats;
    this.lastPresent = lastPresent;
    this.lastPresentNoIssues = lastPresentNoIssues;
    this.reportFirstLine = reportFirstLine;
    this.reportIcon = reportIcon;
    this.reportSecondLine = reportSecondLine;
    this.reportSecondLineNoIssues = reportSecondLineNoIssues;
    this.reportThirdLine = reportThirdLine;
    this.threatsList = threatsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_scan_report with attach false, adds the root to parent itself if asked, and
   * binds the result. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentScanReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here with attach false still lets the inflater give the root layout params
    // from that parent.
    View root = inflater.inflate(R.layout.fragment_scan_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView by id. A view of an unexpected class under a required id
   * raises ClassCastException at assignment instead of the missing-view exception.
   */
  @NonNull
  public static FragmentScanReportBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.back_to_main;
      TextView backToMain = ViewBindings.findChildViewById(rootView, id);
      if (backToMain == null) {
        break missingId;
      }

      // id is overwritten again before the next null check, so a missing optional view is never
      // the one reported.
      id = R.id.bottom_button_container;
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      id = R.id.delete_threats;
      LinearLayout deleteThreats = ViewBindings.findChildViewById(rootView, id);
      if (deleteThreats == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.ignore_delete_buttons;
      LinearLayout ignoreDeleteButtons = ViewBindings.findChildViewById(rootView, id);
      if (ignoreDeleteButtons == null) {
        break missingId;
      }

      id = R.id.ignore_threats;
      LinearLayout ignoreThreats = ViewBindings.findChildViewById(rootView, id);
      if (ignoreThreats == null) {
        break missingId;
      }

      id = R.id.last_present;
      LinearLayout lastPresent = ViewBindings.findChildViewById(rootView, id);
      if (lastPresent == null) {
        break missingId;
      }

      id = R.id.last_present_no_issues;
      LinearLayout lastPresentNoIssues = ViewBindings.findChildViewById(rootView, id);
      if (lastPresentNoIssues == null) {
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

      id = R.id.report_second_line_no_issues;
      TextView reportSecondLineNoIssues = ViewBindings.findChildViewById(rootView, id);
      if (reportSecondLineNoIssues == null) {
        break missingId;
      }

      id = R.id.report_third_line;
      TextView reportThirdLine = ViewBindings.findChildViewById(rootView, id);
      if (reportThirdLine == null) {
        break missingId;
      }

      // Last required lookup; if threats_list is absent, id keeps R.id.threats_list and the
      // exception names it.
      id = R.id.threats_list;
      RecyclerView threatsList = ViewBindings.findChildViewById(rootView, id);
      if (threatsList == null) {
        break missingId;
      }

      // The cast requires the root itself to be a FrameLayout; any other root class throws
      // ClassCastException here even though all children were found.
      return new FragmentScanReportBinding((FrameLayout) rootView, backToMain, bottomButtonContainer,
          deleteThreats, divider, errorMessage, ignoreDeleteButtons, ignoreThreats, lastPresent,
          lastPresentNoIssues, reportFirstLine, reportIcon, reportSecondLine, reportSecondLineNoIssues,
          reportThirdLine, threatsList);
    }
    // Example: with report_icon missing but back_to_main present, the break leaves id at
    // R.id.report_icon and the message ends with its package:id/report_icon resource name. Only
    // the first missing view in lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
