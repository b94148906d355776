/*
 * Holds typed references to the views of R.layout.fragment_start so callers can reach them without
 * repeated id lookups. inflate builds the view tree and hands it to bind, which finds eleven child
 * views by id and passes them, with the root, to the private constructor. A binding exists only
 * once every one of those views has been found; otherwise bind throws and nothing is returned. All
 * fields are final, so each binding stays tied to the single view tree it was built from.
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

public final class FragmentStartBinding implements ViewBinding {
  /**
   * Top of the bound tree; bind casts the view it receives to LinearLayout, so the layout's root
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appEnabledButton;

  @NonNull
  public final ImageView appEnabledStateIcon;

  @NonNull
  public final TextView appEnabledStateText;

  @NonNull
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final TextView currentScanTypeView;

  @NonNull
  public final LinearLayout scanReportButton;

  @NonNull
  public final LinearLayout selectScanType;

  @NonNull
  public final TextView startScanButton;

  @NonNull
  public final LinearLayout updateButton;

  @NonNull
  public final ImageView updateImage;

  @NonNull
  public final ProgressBar updateProgressbar;

  private FragmentStartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appEnabledButton, @NonNull ImageView appEnabledStateIcon,
      @NonNull TextView appEnabledStateText, @NonNull LinearLayout bottomButtonContainer,
      @NonNull TextView currentScanTypeView, @NonNull LinearLayout scanReportButton,
      @NonNull LinearLayout selectScanType, @NonNull TextView startScanButton,
      @NonNull LinearLayout updateButton, @NonNull ImageView updateImage,
      @NonNull ProgressBar updateProgressbar) {
    this.rootView = rootView;
    this.appEnabledButton = appEnabledButton;
    this.appEnabledStateIcon = appEnabledStateIcon;
    this.appEnabledStateText = appEnabledStateText;
    this.bottomButtonContainer = bottomButtonContainer;
    this.currentScanTypeView = currentScanTypeView;
    this.scanReportButton = scanReportButton;
    this.selectScanType = selectScanType;
    this.startScanButton = startScanButton;
    this.updateButton = updateButton;
    this.updateImage = updateImage;
    this.updateProgressbar = updateProgressbar;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step; when attachToParent is true, parent must be non-null because
   * the root is added to it directly.
   */
  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than parent, while a
    // non-null parent still supplies layout parameters; attaching is then done explicitly below.
    View root = inflater.inflate(R.layout.fragment_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree; throws NullPointerException naming the first absent id, or
   * ClassCastException if the root or a found view has a different widget type than its field.
   */
  @NonNull
  public static FragmentStartBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Labelled block: each failed check uses break to jump past the return, leaving id holding the
    // view that was not found. When several are missing, only the first in this order is reported.
    missingId: {
      id = R.id.app_enabled_button;
      LinearLayout appEnabledButton = ViewBindings.findChildViewById(rootView, id);
      if (appEnabledButton == null) {
        break missingId;
      }

      id = R.id.app_enabled_state_icon;
      ImageView appEnabledStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (appEnabledStateIcon == null) {
        break missingId;
      }

      id = R.id.app_enabled_state_text;
      TextView appEnabledStateText = ViewBindings.findChildViewById(rootView, id);
      if (appEnabledStateText == null) {
        break missingId;
      }

      id = R.id.bottom_button_container;
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonContainer == null) {
        break missingId;
      }

      id = R.id.current_scan_type_view;
      TextView currentScanTypeView = ViewBindings.findChildViewById(rootView, id);
      if (currentScanTypeView == null) {
        break missingId;
      }

      id = R.id.scan_report_button;
      LinearLayout scanReportButton = ViewBindings.findChildViewById(rootView, id);
      if (scanReportButton == null) {
        break missingId;
      }

      id = R.id.select_scan_type;
      LinearLayout selectScanType = ViewBindings.findChildViewById(rootView, id);
      if (selectScanType == null) {
        break missingId;
      }

      id = R.id.start_scan_button;
      TextView startScanButton = ViewBindings.findChildViewById(rootView, id);
      if (startScanButton == null) {
        break missingId;
      }

      id = R.id.update_button;
      LinearLayout updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.update_image;
      ImageView updateImage = ViewBindings.findChildViewById(rootView, id);
      if (updateImage == null) {
        break missingId;
      }

      id = R.id.update_progressbar;
      ProgressBar updateProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views.
      return new FragmentStartBinding((LinearLayout) rootView, appEnabledButton,
          appEnabledStateIcon, appEnabledStateText, bottomButtonContainer, currentScanTypeView,
          scanReportButton, selectScanType, startScanButton, updateButton, updateImage,
          updateProgressbar);
    }
    // Turns the numeric id back into its resource name, of the form package:id/entry; for example,
    // an absent update image gives an entry of update_image, so the message points at the layout
    // element.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
