/*
 * Connects a MainActivity to views in a given root. The constructor looks up each view by resource
 * id and stores it in an activity field, and it routes clicks on the upgrade button and the trial
 * close icon to activity methods; unbind undoes all of it. unbind works once, and a second call
 * throws because the target reference is already cleared. The two clickable views are also kept
 * here, so their listeners can still be removed after the activity's fields are nulled.
 */
package ransomware.defender;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.google.android.material.navigation.NavigationView;

import viewbinding.BindingClickListener;
import viewbinding.BindingUtils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View upgradeButtonView;

  private View closeTrialDialogView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.drawer = BindingUtils.requireViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = BindingUtils.requireViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.navigationViewList = BindingUtils.requireViewAsType(source, R.id.lst_menu_items, "field 'navigationViewList'", ListView.class);
    target.toolbar = BindingUtils.requireViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentFrame = BindingUtils.requireViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
    target.trialView = BindingUtils.requireViewAsType(source, R.id.trial_view, "field 'trialView'", LinearLayout.class);
    target.trialViewMessage = BindingUtils.requireViewAsType(source, R.id.trial_view_message, "field 'trialViewMessage'", TextView.class);
    target.remainingDaysView = BindingUtils.requireViewAsType(source, R.id.days_remaining_view, "field 'remainingDaysView'", TextView.class);
    View view;
    // The upgrade button is fetched once as a plain View and then cast for the activity's field,
    // so the same instance gets both the field assignment and the click listener.
    view = BindingUtils.requireView(source, R.id.upgrade_button, "field 'upgradeButton' and method 'goToUpgrade'");
    target.upgradeButton = BindingUtils.castView(view, R.id.upgrade_button, "field 'upgradeButton'", TextView.class);
    upgradeButtonView = view;
    // The anonymous listener captures target, so the activity stays reachable from this view until
    // unbind removes the listener.
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.goToUpgrade(clickedView);
      }
    });
    view = BindingUtils.requireView(source, R.id.close_trial_dialog, "field 'closeTrialDialog' and method 'closeTrialDialog'");
    target.closeTrialDialog = BindingUtils.castView(view, R.id.close_trial_dialog, "field 'closeTrialDialog'", ImageView.class);
    closeTrialDialogView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.closeTrialDialog(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Copying to a local and nulling the field first makes a second unbind fail at this check
    // instead of clearing an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawer = null;
    target.navigationView = null;
    target.navigationViewList = null;
    target.toolbar = null;
    target.contentFrame = null;
    target.trialView = null;
    target.trialViewMessage = null;
    target.remainingDaysView = null;
    target.upgradeButton = null;
    target.closeTrialDialog = null;

    // Listeners are detached through the views saved in this object, because the activity's own
    // fields were nulled above.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    closeTrialDialogView.setOnClickListener(null);
    closeTrialDialogView = null;
  }
}
