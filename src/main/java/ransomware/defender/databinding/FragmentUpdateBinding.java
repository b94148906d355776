/*
 * Gives typed access to sixteen child views of R.layout.fragment_update. inflate creates the tree
 * and passes it to bind, which looks up fifteen required views and one optional container by id
 * and hands them to the private constructor. The container is passed through even when absent, so
 * its field alone can be null while every other field is non-null. If any required view is
 * missing, bind throws rather than return a partial binding.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentUpdateBinding implements ViewBinding {
  /**
   * Top of the bound tree; the cast in bind requires the layout's root element to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only field that may be null: bind stores the lookup result without testing it, so any code
   * that uses this container must check for null first.
   */
  @Nullable
  public final LinearLayout bottomUpdateAppButtonContainer;

  @NonNull
  public final TextView buttonUpdateApp;

  @NonNull
  public final TextView buttonUpdateDefinitions;

  @NonNull
  public final FrameLayout frame1;

  @NonNull
  public final FrameLayout frame2;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextView subtitle1;

  @NonNull
  public final TextView subtitle2;

  @NonNull
  public final TextView textFirstLine1;

  @NonNull
  public final TextView textFirstLine2;

  @NonNull
  public final TextView textSecondLine1;

  @NonNull
  public final TextView textSecondLine2;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout updateAppSection;

  @NonNull
  public final RelativeLayout updateDefinitionsSection;

  /**
   * Called only from bind once every required lookup has succeeded; the optional container arrives
   * as whatever its lookup returned.
   */
  private FragmentUpdateBinding(@NonNull LinearLayout rootView,
      @Nullable LinearLayout bottomUpdateAppButtonContainer, @NonNull TextView buttonUpdateApp,
      @NonNull TextView buttonUpdateDefinitions, @NonNull FrameLayout frame1,
      @NonNull FrameLayout frame2, @NonNull ProgressBar progressBar1,
      @NonNull ProgressBar progressBar2, @NonNull TextView subtitle1, @NonNull TextView subtitle2,
      @NonNull TextView textFirstLine1, @NonNull TextView textFirstLine2,
      @NonNull TextView textSecondLine1, @NonNull TextView textSecondLine2, @NonNull TextView title,
      @NonNull RelativeLayout updateAppSection, @NonNull RelativeLayout updateDefinitionsSection) {
    this.rootView = rootView;
    this.bottomUpdateAppButtonContainer = bottomUpdateAppButtonContainer;
    this.buttonUpdateApp = buttonUpdateApp;
    this.buttonUpdateDefinitions = buttonUpdateDefinitions;
    this.frame1 = frame1;
    this.frame2 = frame2;
    this.progressBar1 = progressBar1;
    this.progressBar2 = progressBar2;
    this.subtitle1 = subtitle1;
    this.subtitle2 = subtitle2;
    this.textFirstLine1 = textFirstLine1;
    this.textFirstLine2 = textFirstLine2;
    this.textSecondLine1 = textSecondLine1;
    this.textSecondLine2 = textSecondLine2;
    this.title = title;
    this.updateAppSection = updateAppSection;
    this.updateDefinitionsSection = updateDefinitionsSection;
  }

  /**
   * Narrows ViewBinding.getRoot's View return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step; attachToParent true requires a non-null parent, since the root
   * is added to it directly.
   */
  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself while a non-null parent still supplies
    // layout parameters; attachment, if wanted, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree; a missing required view gives NullPointerException with its
   * resource name, and a root or view of the wrong widget type gives ClassCastException.
   */
  @NonNull
  public static FragmentUpdateBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    // The bottom button container is optional and may be null.
    int id;
    // Labelled block: a failed required check breaks to the code after it, with id still naming
    // the view that was not found; the first missing one in this order is the one reported.
    missingId: {
      id = R.id.bottom_update_app_button_container;
      // No null check follows, so an absent container neither breaks out nor affects the message,
      // because id is overwritten by the next assignment before any break can read it.
      LinearLayout bottomUpdateAppButtonContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.button_update_app;
      TextView buttonUpdateApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdateApp == null) {
        break missingId;
      }

      id = R.id.button_update_definitions;
      TextView buttonUpdateDefinitions = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdateDefinitions == null) {
        break missingId;
      }

      id = R.id.frame_1;
      FrameLayout frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      id = R.id.frame_2;
      FrameLayout frame2 = ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      id = R.id.progress_bar_1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.progress_bar_2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.subtitle_1;
      TextView subtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (subtitle1 == null) {
        break missingId;
      }

      id = R.id.subtitle_2;
      TextView subtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (subtitle2 == null) {
        break missingId;
      }

      id = R.id.text_first_line_1;
      TextView textFirstLine1 = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLine1 == null) {
        break missingId;
      }

      id = R.id.text_first_line_2;
      TextView textFirstLine2 = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLine2 == null) {
        break missingId;
      }

      id = R.id.text_second_line_1;
      TextView textSecondLine1 = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLine1 == null) {
        break missingId;
      }

      id = R.id.text_second_line_2;
      TextView textSecondLine2 = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLine2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update_app_section;
      RelativeLayout updateAppSection = ViewBindings.findChildViewById(rootView, id);
      if (updateAppSection == null) {
        break missingId;
      }

      id = R.id.update_definitions_section;
      RelativeLayout updateDefinitionsSection = ViewBindings.findChildViewById(rootView, id);
      if (updateDefinitionsSection == null) {
        break missingId;
      }

      // Reached only after all fifteen required lookups returned views.
      return new FragmentUpdateBinding((LinearLayout) rootView, bottomUpdateAppButtonContainer,
          buttonUpdateApp, buttonUpdateDefinitions, frame1, frame2, progressBar1, progressBar2,
          subtitle1, subtitle2, textFirstLine1, textFirstLine2, textSecondLine1, textSecondLine2,
          title, updateAppSection, updateDefinitionsSection);
    }
    // Converts the numeric id to a name of the form package:id/entry, e.g. an absent title reports
    // the entry title, so the message identifies the layout element.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
