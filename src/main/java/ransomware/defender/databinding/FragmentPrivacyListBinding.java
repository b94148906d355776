/*
 * Binds the privacy app list screen: a title, a description, an all-apps button, a back button, a
 * progress bar and a RecyclerView of apps inside a content LinearLayout. inflate creates the view
 * tree and hands it to bind, which requires seven views, tolerates a missing bottom button
 * container, and throws naming the first required view not found. The private constructor is
 * reached only from bind, so every non-null field is filled once a binding exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentPrivacyListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allAppsButton;

  @NonNull
  public final RecyclerView appsList;

  /**
   * Null when the inflated layout has no bottom_button_container, so callers must check it before
   * use.
   */
  @Nullable
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView goBackButton;

  @NonNull
  public final TextView pageDescription;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final ProgressBar progress;

  private FragmentPrivacyListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allAppsButton, @NonNull RecyclerView appsList,
      @Nullable LinearLayout bottomButtonContainer, @NonNull LinearLayout content,
      @NonNull ImageView goBackButton, @NonNull TextView pageDescription,
      @NonNull TextView pageTitle, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.allAppsButton = allAppsButton;
    this.appsList = appsList;
    this.bottomButtonContainer = bottomButtonContainer;
    this.content = content;
    this.goBackButton = goBackButton;
    this.pageDescription = pageDescription;
    this.pageTitle = pageTitle;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the flag alone controls whether the parent gets the view.
    View root = inflater.inflate(R.layout.fragment_privacy_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Each required lookup sets id first, so a break leaves id naming exactly the view that
    // failed.
    missingId: {
      id = R.id.all_apps_button;
      TextView allAppsButton = ViewBindings.findChildViewById(rootView, id);
      if (allAppsButton == null) {
        break missingId;
      }

      id = R.id.apps_list;
      RecyclerView appsList = ViewBindings.findChildViewById(rootView, id);
      if (appsList == null) {
        break missingId;
      }

      // This optional lookup passes the resource id directly and leaves id unchanged, so it can
      // never appear in the exception.
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_button_container);

      // Here content is bound as a LinearLayout, while the details screen binds the same id as a
      // RelativeLayout; each binding class follows its own layout.
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.go_back_button;
      ImageView goBackButton = ViewBindings.findChildViewById(rootView, id);
      if (goBackButton == null) {
        break missingId;
      }

      id = R.id.page_description;
      TextView pageDescription = ViewBindings.findChildViewById(rootView, id);
      if (pageDescription == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root and runs only after every required lookup has
      // succeeded.
      return new FragmentPrivacyListBinding((LinearLayout) rootView, allAppsButton, appsList,
          bottomButtonContainer, content, goBackButton, pageDescription, pageTitle, progress);
    }
    // Example: if all_apps_button, apps_list and content are found but go_back_button is not, id
    // holds R.id.go_back_button, and page_description, page_title and progress are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
