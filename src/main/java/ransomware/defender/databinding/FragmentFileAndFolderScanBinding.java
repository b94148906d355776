/*
 * Binds R.layout.fragment_file_and_folder_scan: a LinearLayout root with a select-all CheckBox, a
 * divider, a RecyclerView file list, a heading, a ProgressBar, a scan button and two views that
 * may be absent. bind resolves the six required views in order and throws on the first missing
 * one. bottomScanButtonContainer and reportSecondLine are looked up without any check and stored
 * as found, possibly null.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentFileAndFolderScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated layout has no view with this id; callers must null-check it before use.
   */
  @Nullable
  public final LinearLayout bottomScanButtonContainer;

  @NonNull
  public final CheckBox checkBoxSelectAll;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final LinearLayout headingList;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same rule as bottomScanButtonContainer: it may be null and bind never validates it.
   */
  @Nullable
  public final TextView reportSecondLine;

  @NonNull
  public final TextView scanButton;

  private FragmentFileAndFolderScanBinding(@NonNull LinearLayout rootView,
      @Nullable LinearLayout bottomScanButtonContainer, @NonNull CheckBox checkBoxSelectAll,
      @NonNull View divider, @NonNull RecyclerView fileList, @NonNull LinearLayout headingList,
      @NonNull ProgressBar progressBar, @Nullable TextView reportSecondLine,
      @NonNull TextView scanButton) {
    this.rootView = rootView;
    this.bottomScanButtonContainer = bottomScanButtonContainer;
    this.checkBoxSelectAll = checkBoxSelectAll;
    this.divider = divider;
    this.fileList = fileList;
    this.headingList = headingList;
    this.progressBar = progressBar;
    this.reportSecondLine = reportSecondLine;
    this.scanButton = scanButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileAndFolderScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind gets the fragment's own root and not parent; attachToParent
    // true adds the root by hand and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_file_and_folder_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileAndFolderScanBinding bind(@NonNull View rootView) {
    int id;
    // The optional lookups do not assign id, so after a break id always names a required view. For
    // example, if scan_button is missing, id was set to R.id.scan_button just before its lookup,
    // and the report_second_line lookup before it had no effect on id.
    missingId: {
      // Optional view: may be absent in some layout variants
      LinearLayout bottomScanButtonContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_scan_button_container);

      id = R.id.check_box_select_all;
      CheckBox checkBoxSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelectAll == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.heading_list;
      LinearLayout headingList = ViewBindings.findChildViewById(rootView, id);
      if (headingList == null) {
        break missingId;
      }

      // R.id.progressBar is also used by the initialize fragment's binding; each binding searches
      // only within its own rootView, so the two do not collide.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      TextView reportSecondLine = ViewBindings.findChildViewById(rootView, R.id.report_second_line);

      id = R.id.scan_button;
      TextView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      // Optional views are passed as found, so null can reach only the two @Nullable constructor
      // parameters.
      return new FragmentFileAndFolderScanBinding((LinearLayout) rootView,
          bottomScanButtonContainer, checkBoxSelectAll, divider, fileList, headingList, progressBar,
          reportSecondLine, scanButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
