/*
 * Holds direct references to the twelve required child views of R.layout.activity_main and to its
 * FrameLayout root, so callers need no repeated findViewById calls. Either inflate overload builds
 * the view tree and passes the root to bind. bind looks up every id in a fixed order and throws as
 * soon as one is absent. All fields are final and set once in the private constructor, so inflate
 * and bind are the only ways to get an instance.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import ransomware.defender.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; typed as FrameLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeTrialDialog;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView daysRemainingView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ListView lstMenuItems;

  @NonNull
  public final LinearLayout mainContentLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout trialView;

  @NonNull
  public final TextView trialViewMessage;

  @NonNull
  public final TextView upgradeButton;

  /**
   * Private, so instances come only from bind, which has already checked that each view argument
   * is non-null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeTrialDialog,
      @NonNull FrameLayout contentFrame, @NonNull TextView daysRemainingView,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView logo, @NonNull ListView lstMenuItems,
      @NonNull LinearLayout mainContentLayout, @NonNull NavigationView navView,
      @NonNull Toolbar toolbar, @NonNull LinearLayout trialView, @NonNull TextView trialViewMessage,
      @NonNull TextView upgradeButton) {
    this.rootView = rootView;
    this.closeTrialDialog = closeTrialDialog;
    this.contentFrame = contentFrame;
    this.daysRemainingView = daysRemainingView;
    this.drawerLayout = drawerLayout;
    this.logo = logo;
    this.lstMenuItems = lstMenuItems;
    this.mainContentLayout = mainContentLayout;
    this.navView = navView;
    this.toolbar = toolbar;
    this.trialView = trialView;
    this.trialViewMessage = trialViewMessage;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the inflated root and not parent.
    // parent only supplies layout params, and attaching is done by hand below so bind receives the
    // right view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labeled block to the shared error path. id always holds
    // the resource id of the last lookup tried, so it names the first missing view. For example,
    // if logo is absent, the four earlier lookups succeed, id is R.id.logo at the break, and the
    // message names that resource.
    missingId: {
      id = R.id.close_trial_dialog;
      ImageView closeTrialDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeTrialDialog == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.days_remaining_view;
      TextView daysRemainingView = ViewBindings.findChildViewById(rootView, id);
      if (daysRemainingView == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.lst_menu_items;
      ListView lstMenuItems = ViewBindings.findChildViewById(rootView, id);
      if (lstMenuItems == null) {
        break missingId;
      }

      id = R.id.main_content_layout;
      LinearLayout mainContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trial_view;
      LinearLayout trialView = ViewBindings.findChildViewById(rootView, id);
      if (trialView == null) {
        break missingId;
      }

      id = R.id.trial_view_message;
      TextView trialViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (trialViewMessage == null) {
        break missingId;
      }

      id = R.id.upgrade_button;
      TextView upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, closeTrialDialog, contentFrame,
          daysRemainingView, drawerLayout, logo, lstMenuItems, mainContentLayout, navView, toolbar,
          trialView, trialViewMessage, upgradeButton);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, so a
    // layout missing a required id fails here at bind time and not when the field is first used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
