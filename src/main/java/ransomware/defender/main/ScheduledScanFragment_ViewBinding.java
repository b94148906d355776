/*
 * Binds a ScheduledScanFragment to its view tree: text views for the time, one checkbox per
 * weekday, morning, afternoon and night checkboxes, two container layouts, and a schedule button
 * whose clicks call scheduleScan. The weekday checkboxes are looked up twice, once into the seven
 * single-day fields and once into daysCheckBoxes, so both refer to the same views. unbind nulls
 * every field, detaches the button listener and throws if called again.
 */
package ransomware.defender.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import viewbinding.BindingClickListener;
import viewbinding.BindingUtils;

import ransomware.defender.R;

public class ScheduledScanFragment_ViewBinding implements Unbinder {
  private ScheduledScanFragment target;

  private View scheduleScanButtonView;

  public ScheduledScanFragment_ViewBinding(final ScheduledScanFragment target, View source) {
    this.target = target;

    target.selectHours = BindingUtils.requireViewAsType(source, R.id.select_hours, "field 'selectHours'", TextView.class);
    target.selectMinutes = BindingUtils.requireViewAsType(source, R.id.select_minutes, "field 'selectMinutes'", TextView.class);
    target.selectPeriod = BindingUtils.requireViewAsType(source, R.id.select_period, "field 'selectPeriod'", TextView.class);
    target.selectMonday = BindingUtils.requireViewAsType(source, R.id.check_box_monday, "field 'selectMonday'", CheckBox.class);
    target.selectTuesday = BindingUtils.requireViewAsType(source, R.id.check_box_tuesday, "field 'selectTuesday'", CheckBox.class);
    target.selectWednesday = BindingUtils.requireViewAsType(source, R.id.check_box_wednesday, "field 'selectWednesday'", CheckBox.class);
    target.selectThursday = BindingUtils.requireViewAsType(source, R.id.check_box_thursday, "field 'selectThursday'", CheckBox.class);
    target.selectFriday = BindingUtils.requireViewAsType(source, R.id.check_box_friday, "field 'selectFriday'", CheckBox.class);
    target.selectSaturday = BindingUtils.requireViewAsType(source, R.id.check_box_saturday, "field 'selectSaturday'", CheckBox.class);
    target.selectSunday = BindingUtils.requireViewAsType(source, R.id.check_box_sunday, "field 'selectSunday'", CheckBox.class);
    // These three use findViewAsType rather than the requireViewAsType used for the weekday boxes,
    // so they are the only BindingUtils lookups here that take a different path.
    target.selectedMorning = BindingUtils.findViewAsType(source, R.id.select_morning, "field 'selectedMorning'", CheckBox.class);
    target.selectedAfternoon = BindingUtils.findViewAsType(source, R.id.select_afternoon, "field 'selectedAfternoon'", CheckBox.class);
    target.selectedNight = BindingUtils.findViewAsType(source, R.id.select_night, "field 'selectedNight'", CheckBox.class);
    View view;
    // The schedule button is read once as a View and then cast, so the field and the listener
    // share one instance.
    view = BindingUtils.requireView(source, R.id.schedule_scan_button, "field 'scheduleScanButton' and method 'scheduleScan'");
    target.scheduleScanButton = BindingUtils.castView(view, R.id.schedule_scan_button, "field 'scheduleScanButton'", TextView.class);
    scheduleScanButtonView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.scheduleScan();
      }
    });
    // View.findViewById returns null when no descendant has the id, so these two fields are null
    // in any layout that omits that container, and the fragment must check before using them.
    target.workManagerLayout = source.findViewById(R.id.workManagerLayout);
    target.alarmManagerLayout = source.findViewById(R.id.alarmManagerLayout);
    // These are the same seven ids as the single-day fields, passed in Monday-to-Sunday order.
    // Position 0 is the box behind selectMonday and position 6 the one behind selectSunday, as
    // long as the collected views keep that order.
    target.daysCheckBoxes = BindingUtils.collectViews(new CheckBox[]{
        BindingUtils.requireViewAsType(source, R.id.check_box_monday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_tuesday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_wednesday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_thursday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_friday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_saturday, "field 'daysCheckBoxes'", CheckBox.class), 
        BindingUtils.requireViewAsType(source, R.id.check_box_sunday, "field 'daysCheckBoxes'", CheckBox.class)});
  }

  @Override
  public void unbind() {
    ScheduledScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectHours = null;
    target.selectMinutes = null;
    target.selectPeriod = null;
    target.selectMonday = null;
    target.selectTuesday = null;
    target.selectWednesday = null;
    target.selectThursday = null;
    target.selectFriday = null;
    target.selectSaturday = null;
    target.selectSunday = null;
    target.selectedMorning = null;
    target.selectedAfternoon = null;
    target.selectedNight = null;
    target.scheduleScanButton = null;
    target.workManagerLayout = null;
    target.alarmManagerLayout = null;
    // Clearing daysCheckBoxes releases the second set of references to the weekday boxes; the
    // single-day fields above are nulled separately.
    target.daysCheckBoxes = null;

    // The listener is removed through scheduleScanButtonView because target.scheduleScanButton was
    // just set to null.
    scheduleScanButtonView.setOnClickListener(null);
    scheduleScanButtonView = null;
  }
}
