/*
 * Binds the views of the fragment_scan_progress layout to typed final fields so callers avoid
 * repeated lookups. A caller either calls inflate, which builds the view tree from the layout and
 * passes its root to bind, or calls bind directly on a tree inflated elsewhere. bind looks up each
 * child by id in a fixed order and fails on the first required view that is absent. A returned
 * binding therefore holds non-null references in every field marked @NonNull. The root of the tree
 * must be a LinearLayout.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;
import ransomware.defender.views.CircularProgressBar;

/**
 * ViewBinding for {@code fragment_scan_progress.xml} layout.
 */
public final class FragmentScanProgressBinding implements ViewBinding {
  /**
   * Top-level view of the bound tree, returned by getRoot; bind fills it by casting the view it
   * receives to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up but never null-checked by bind, so this stays null when the tree has no view with
   * that id; test it before use.
   */
  @Nullable
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final TextView currentFile;

  @NonNull
  public final CircularProgressBar customProgressBar;

  @NonNull
  public final TextView filesScanned;

  @NonNull
  public final TextView filesToScanText;

  @NonNull
  public final TextView numberOfIssuesFound;

  @NonNull
  public final LinearLayout preparingForScanLayout;

  @NonNull
  public final TextView preparingForScanTextView;

  @NonNull
  public final ProgressBar scanProgressBar;

  @NonNull
  public final TextView scanStatus;

  @NonNull
  public final ImageView stopScan;

  /**
   * Private so that only bind creates instances, which ensures every required view was found
   * before any field is assigned.
   */
  private FragmentScanProgressBinding(@NonNull LinearLayout rootView,
      @Nullable LinearLayout bottomButtonContainer, @NonNull TextView currentFile,
      @NonNull CircularProgressBar customProgressBar, @NonNull TextView filesScanned,
      @NonNull TextView filesToScanText, @NonNull TextView numberOfIssuesFound,
      @NonNull LinearLayout preparingForScanLayout, @NonNull TextView preparingForScanTextView,
      @NonNull ProgressBar scanProgressBar, @NonNull TextView scanStatus,
      @NonNull ImageView stopScan) {
    this.rootView = rootView;
    this.bottomButtonContainer = bottomButtonContainer;
    this.currentFile = currentFile;
    this.customProgressBar = customProgressBar;
    this.filesScanned = filesScanned;
    this.filesToScanText = filesToScanText;
    this.numberOfIssuesFound = numberOfIssuesFound;
    this.preparingForScanLayout = preparingForScanLayout;
    this.preparingForScanTextView = preparingForScanTextView;
    this.scanProgressBar = scanProgressBar;
    this.scanStatus = scanStatus;
    this.stopScan = stopScan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_scan_progress, optionally attaches the new root to parent, and binds it.
   */
  @NonNull
  public static FragmentScanProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent with attach false lets it build layout params for the root
    // from that parent while leaving the add to the next step.
    View root = inflater.inflate(R.layout.fragment_scan_progress, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Matches views by id among the descendants of rootView. A view of an unexpected class under a
   * required id raises ClassCastException on assignment instead of the missing-view exception.
   */
  @NonNull
  public static FragmentScanProgressBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // id is rewritten before each lookup, so at a break it holds the id of the view just found
      // missing; the following assignment replaces this optional id before any break can read it.
      id = R.id.bottom_button_container;
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      id = R.id.current_file;
      TextView currentFile = ViewBindings.findChildViewById(rootView, id);
      if (currentFile == null) {
        break missingId;
      }

      id = R.id.custom_progressBar;
      CircularProgressBar customProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (customProgressBar == null) {
        break missingId;
      }

      id = R.id.files_scanned;
      TextView filesScanned = ViewBindings.findChildViewById(rootView, id);
      if (filesScanned == null) {
        break missingId;
      }

      id = R.id.filesToScanText;
      TextView filesToScanText = ViewBindings.findChildViewById(rootView, id);
      if (filesToScanText == null) {
        break missingId;
      }

      id = R.id.number_of_issues_found;
      TextView numberOfIssuesFound = ViewBindings.findChildViewById(rootView, id);
      if (numberOfIssuesFound == null) {
        break missingId;
      }

      id = R.id.preparingForScanLayout;
      LinearLayout preparingForScanLayout = ViewBindings.findChildViewById(rootView, id);
      if (preparingForScanLayout == null) {
        break missingId;
      }

      id = R.id.preparingForScanTextView;
      TextView preparingForScanTextView = ViewBindings.findChildViewById(rootView, id);
      if (preparingForScanTextView == null) {
        break missingId;
      }

      id = R.id.scan_progress_bar;
      ProgressBar scanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (scanProgressBar == null) {
        break missingId;
      }

      id = R.id.scan_status;
      TextView scanStatus = ViewBindings.findChildViewById(rootView, id);
      if (scanStatus == null) {
        break missingId;
      }

      id = R.id.stop_scan;
      ImageView stopScan = ViewBindings.findChildViewById(rootView, id);
      if (stopScan == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentScanProgressBinding((LinearLayout) rootView, bottomButtonContainer,
          currentFile, customProgressBar, filesScanned, filesToScanText, numberOfIssuesFound,
          preparingForScanLayout, preparingForScanTextView, scanProgressBar, scanStatus, stopScan);
    }
    // Example: if custom_progressBar is absent, id still holds R.id.custom_progressBar and the
    // message ends with its full resource name in package:id/entry form. Only the first absent
    // view in lookup order is reported, even when several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
