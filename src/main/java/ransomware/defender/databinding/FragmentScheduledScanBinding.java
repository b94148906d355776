/*
 * Binds the views of the fragment_scheduled_scan layout, whose root is a LinearLayout, to typed
 * final fields. inflate builds the tree from the layout and passes its root to bind, which may
 * also be called on a tree inflated elsewhere. bind looks up every view by id in a fixed order. It
 * stops at the first required one that is absent and throws an exception that names it. Every
 * field except bottomScanButtonContainer is therefore non-null on any returned binding.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentScheduledScanBinding implements ViewBinding {
  /**
   * Root LinearLayout, obtained in bind by casting the given view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout must contain both this view and workManagerLayout, since bind requires each and
   * fails if either is absent.
   */
  @NonNull
  public final LinearLayout alarmManagerLayout;

  /**
   * The one optional field: bind does not null-check its lookup, so it is null when the tree lacks
   * bottom_scan_button_container.
   */
  @Nullable
  public final LinearLayout bottomScanButtonContainer;

  /**
   * The seven weekday checkboxes are each required. bind checks them in alphabetical id order,
   * Friday first and Wednesday last, so a reported missing one follows that order rather than
   * calendar order.
   */
  @NonNull
  public final CheckBox checkBoxFriday;

  @NonNull
  public final CheckBox checkBoxMonday;

  @NonNull
  public final CheckBox checkBoxSaturday;

  @NonNull
  public final CheckBox checkBoxSunday;

  @NonNull
  public final CheckBox checkBoxThursday;

  @NonNull
  public final CheckBox checkBoxTuesday;

  @NonNull
  public final CheckBox checkBoxWednesday;

  @NonNull
  public final TextView scheduleScanButton;

  /**
   * selectMorning, selectAfternoon and selectNight are independent CheckBox fields; the binding
   * itself ties none of them together.
   */
  @NonNull
  public final CheckBox selectAfternoon;

  @NonNull
  public final TextView selectHours;

  @NonNull
  public final TextView selectMinutes;

  @NonNull
  public final CheckBox selectMorning;

  @NonNull
  public final CheckBox selectNight;

  @NonNull
  public final TextView selectPeriod;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout workManagerLayout;

  /**
   * Private so that only bind, after all required lookups succeed, can create an instance.
   */
  private FragmentScheduledScanBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alarmManagerLayout, @Nullable LinearLayout bottomScanButtonContainer,
      @NonNull CheckBox checkBoxFriday, @NonNull CheckBox checkBoxMonday,
      @NonNull CheckBox checkBoxSaturday, @NonNull CheckBox checkBoxSunday,
      @NonNull CheckBox checkBoxThursday, @NonNull CheckBox checkBoxTuesday,
      @NonNull CheckBox checkBoxWednesday, @NonNull TextView scheduleScanButton,
      @NonNull CheckBox selectAfternoon, @NonNull TextView selectHours,
      @NonNull TextView selectMinutes, @NonNull CheckBox selectMorning,
      @NonNull CheckBox selectNight, @NonNull TextView selectPeriod, @NonNull TextView title,
      @NonNull LinearLayout workManagerLayout) {
    this.rootView = rootView;
    this.alarmManagerLayout = alarmManagerLayout;
    this.bottomScanButtonContainer = bottomScanButtonContainer;
    this.checkBoxFriday = checkBoxFriday;
    this.checkBoxMonday = checkBoxMonday;
    this.checkBoxSaturday = checkBoxSaturday;
    this.checkBoxSunday = checkBoxSunday;
    this.checkBoxThursday = checkBoxThursday;
    this.checkBoxTuesday = checkBoxTuesday;
    this.checkBoxWednesday = checkBoxWednesday;
    this.scheduleScanButton = scheduleScanButton;
    this.selectAfternoon = selectAfternoon;
    this.selectHours = selectHours;
    this.selectMinutes = selectMinutes;
    this.selectMorning = selectMorning;
    this.selectNight = selectNight;
    this.selectPeriod = selectPeriod;
    this.title = title;
    this.workManagerLayout = workManagerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_scheduled_scan without attaching, optionally adds the root to parent, then
   * binds. parent must be non-null when attachToParent is true, since addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentScheduledScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater with attach false lets it compute layout params for the root
    // from that parent while deferring the add.
    View root = inflater.inflate(R.layout.fragment_scheduled_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Matches views by id among the descendants of rootView. A view of another class under a
   * required id gives ClassCastException on assignment, not the missing-view exception.
   */
  @NonNull
  public static FragmentScheduledScanBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.alarmManagerLayout;
      LinearLayout alarmManagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmManagerLayout == null) {
        break missingId;
      }

      // This optional lookup overwrites id, but the next assignment replaces it before any break,
      // so it never appears in the exception.
      id = R.id.bottom_scan_button_container;
      LinearLayout bottomScanButtonContainer = ViewBindings.findChildViewById(rootView, id);
      id = R.id.check_box_friday;
      CheckBox checkBoxFriday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxFriday == null) {
        break missingId;
      }

      id = R.id.check_box_monday;
      CheckBox checkBoxMonday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxMonday == null) {
        break missingId;
      }

      id = R.id.check_box_saturday;
      CheckBox checkBoxSaturday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSaturday == null) {
        break missingId;
      }

      id = R.id.check_box_sunday;
      CheckBox checkBoxSunday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSunday == null) {
        break missingId;
      }

      id = R.id.check_box_thursday;
      CheckBox checkBoxThursday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxThursday == null) {
        break missingId;
      }

      id = R.id.check_box_tuesday;
      CheckBox checkBoxTuesday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTuesday == null) {
        break missingId;
      }

      id = R.id.check_box_wednesday;
      CheckBox checkBoxWednesday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxWednesday == null) {
        break missingId;
      }

      id = R.id.schedule_scan_button;
      TextView scheduleScanButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduleScanButton == null) {
        break missingId;
      }

      id = R.id.select_afternoon;
      CheckBox selectAfternoon = ViewBindings.findChildViewById(rootView, id);
      if (selectAfternoon == null) {
        break missingId;
      }

      id = R.id.select_hours;
      TextView selectHours = ViewBindings.findChildViewById(rootView, id);
      if (selectHours == null) {
        break missingId;
      }

      id = R.id.select_minutes;
      TextView selectMinutes = ViewBindings.findChildViewById(rootView, id);
      if (selectMinutes == null) {
        break missingId;
      }

      id = R.id.select_morning;
      CheckBox selectMorning = ViewBindings.findChildViewById(rootView, id);
      if (selectMorning == null) {
        break missingId;
      }

      id = R.id.select_night;
      CheckBox selectNight = ViewBindings.findChildViewById(rootView, id);
      if (selectNight == null) {
        break missingId;
      }

      id = R.id.select_period;
      TextView selectPeriod = ViewBindings.findChildViewById(rootView, id);
      if (selectPeriod == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.workManagerLayout;
      LinearLayout workManagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (workManagerLayout == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; otherwise ClassCastException is thrown
      // even after every child was found.
      return new FragmentScheduledScanBinding((LinearLayout) rootView, alarmManagerLayout,
          bottomScanButtonContainer, checkBoxFriday, checkBoxMonday, checkBoxSaturday, checkBoxSunday,
          checkBoxThursday, checkBoxTuesday, checkBoxWednesday, scheduleScanButton, selectAfternoon,
          selectHours, selectMinutes, selectMorning, selectNight, selectPeriod, title,
          workManagerLayout);
    }
    // Example: if check_box_monday is absent while check_box_friday exists, the break leaves id at
    // R.id.check_box_monday and the message ends with its package:id/check_box_monday resource
    // name. Only the first absent view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
