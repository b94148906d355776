/*
 * Binds the privacy overview screen: a CircularProgressBar diagram, three risk buttons (high,
 * medium, low) each with its own text view, all-apps and safe-apps buttons, and a progress bar.
 * inflate creates the view tree, and bind resolves ten required ids in a fixed order, throwing
 * with the resource name of the first one missing. Only the bottom button container may be absent,
 * in which case its field is null. Instances come only from bind through the private constructor,
 * so code holding a binding can use every non-null field without checks.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;
import ransomware.defender.views.CircularProgressBar;

public final class FragmentPrivacyMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allAppsButton;

  @Nullable
  public final LinearLayout bottomButtonContainer;

  /**
   * Typed as the app's own CircularProgressBar, so the view under custom_diagram must be of that
   * class.
   */
  @NonNull
  public final CircularProgressBar customDiagram;

  /**
   * Each risk level has a FrameLayout button and a separate TextView for its label, and both are
   * required.
   */
  @NonNull
  public final FrameLayout highRiskButton;

  @NonNull
  public final TextView highRiskButtonText;

  @NonNull
  public final FrameLayout lowRiskButton;

  @NonNull
  public final TextView lowRiskButtonText;

  @NonNull
  public final FrameLayout mediumRiskButton;

  @NonNull
  public final TextView mediumRiskButtonText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView safeAppsButton;

  private FragmentPrivacyMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allAppsButton, @Nullable LinearLayout bottomButtonContainer,
      @NonNull CircularProgressBar customDiagram, @NonNull FrameLayout highRiskButton,
      @NonNull TextView highRiskButtonText, @NonNull FrameLayout lowRiskButton,
      @NonNull TextView lowRiskButtonText, @NonNull FrameLayout mediumRiskButton,
      @NonNull TextView mediumRiskButtonText, @NonNull ProgressBar progress,
      @NonNull TextView safeAppsButton) {
    this.rootView = rootView;
    this.allAppsButton = allAppsButton;
    this.bottomButtonContainer = bottomButtonContainer;
    this.customDiagram = customDiagram;
    this.highRiskButton = highRiskButton;
    this.highRiskButtonText = highRiskButtonText;
    this.lowRiskButton = lowRiskButton;
    this.lowRiskButtonText = lowRiskButtonText;
    this.mediumRiskButton = mediumRiskButton;
    this.mediumRiskButtonText = mediumRiskButtonText;
    this.progress = progress;
    this.safeAppsButton = safeAppsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; attaching happens below only when requested.
    View root = inflater.inflate(R.layout.fragment_privacy_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // The checks run in the order below, which is not grouped by screen area. When several views
    // are missing, this order decides which id the exception names.
    missingId: {
      id = R.id.all_apps_button;
      TextView allAppsButton = ViewBindings.findChildViewById(rootView, id);
      if (allAppsButton == null) {
        break missingId;
      }

      // Optional: no id update and no null check, so its absence never raises the error.
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_button_container);

      id = R.id.custom_diagram;
      // findChildViewById returns its result through an unchecked generic cast, so a view of
      // another type under this id fails with ClassCastException on this assignment rather than
      // with the missing-view error.
      CircularProgressBar customDiagram = ViewBindings.findChildViewById(rootView, id);
      if (customDiagram == null) {
        break missingId;
      }

      id = R.id.high_risk_button;
      FrameLayout highRiskButton = ViewBindings.findChildViewById(rootView, id);
      if (highRiskButton == null) {
        break missingId;
      }

      id = R.id.high_risk_button_text;
      TextView highRiskButtonText = ViewBindings.findChildViewById(rootView, id);
      if (highRiskButtonText == null) {
        break missingId;
      }

      id = R.id.low_risk_button;
      FrameLayout lowRiskButton = ViewBindings.findChildViewById(rootView, id);
      if (lowRiskButton == null) {
        break missingId;
      }

      id = R.id.low_risk_button_text;
      TextView lowRiskButtonText = ViewBindings.findChildViewById(rootView, id);
      if (lowRiskButtonText == null) {
        break missingId;
      }

      id = R.id.medium_risk_button;
      FrameLayout mediumRiskButton = ViewBindings.findChildViewById(rootView, id);
      if (mediumRiskButton == null) {
        break missingId;
      }

      id = R.id.medium_risk_button_text;
      TextView mediumRiskButtonText = ViewBindings.findChildViewById(rootView, id);
      if (mediumRiskButtonText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.safe_apps_button;
      TextView safeAppsButton = ViewBindings.findChildViewById(rootView, id);
      if (safeAppsButton == null) {
        break missingId;
      }

      // The cast expects the root to be a LinearLayout; it runs only after all ten required views
      // are found.
      return new FragmentPrivacyMainBinding((LinearLayout) rootView, allAppsButton,
          bottomButtonContainer, customDiagram, highRiskButton, highRiskButtonText, lowRiskButton,
          lowRiskButtonText, mediumRiskButton, mediumRiskButtonText, progress, safeAppsButton);
    }
    // Example: if high_risk_button is present but high_risk_button_text is absent, id is
    // R.id.high_risk_button_text. The low, medium, progress and safe-apps lookups never run, and
    // the message names that text view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
