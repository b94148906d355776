/*
 * Lets the user pick a scan time and weekdays and, after a chain of version-dependent permission
 * checks, sends the choice to the pager controller as an AlarmDataModel. Saved options are
 * requested in onResume and come back through savedAlarmOptionsCallback, which puts them into
 * mModel and the widgets via updateView. Time is shown in 12-hour form across three text views.
 * Tapping any of them opens a time picker seeded in 24-hour form, and onTimeSet converts the
 * result back. The model stores hours 0 to 11 plus a separate AM/PM flag, so 12 is saved as 0 and
 * shown as 12 again.
 */
package ransomware.defender.main;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.databinding.FragmentScheduledScanBinding;
import ransomware.defender.dialogs.AllFilesAccessDialog;
import ransomware.defender.dialogs.ScheduleScanDialog;
import ransomware.defender.dialogs.TimePickerFragment;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.MainPagerModel;

public class ScheduledScanFragment extends MainPagerFragment implements TimePickerFragment.OnTimeSelectedListener {
    /**
     * Holds zeros and an empty day set until savedAlarmOptionsCallback replaces it.
     * setAlarmsAndSaveTime overwrites its days, hours, minutes, seconds and period in place before
     * sending it on.
     */
    private AlarmDataModel mModel = new AlarmDataModel(0, 0, 0, 0, new HashSet<>());
    private AllFilesAccessDialog dialog;
    private ScheduleScanDialog scheduleScanDialog;
    /**
     * Monday to Sunday in that order, built in onCreateView; updateView unticks every box in this
     * list before ticking the saved days.
     */
    List<CheckBox> daysCheckBoxes;

    /**
     * True only between onResume and onPause; setAlarmsAndSaveTime does nothing while it is false.
     */
    private boolean resumed = false;

    /**
     * True while updateView writes the widgets; setAlarmsAndSaveTime skips its work while it is
     * set.
     */
    private boolean updating;
    /**
     * Created in onCreateView on the current thread's looper and used to delay and merge saves.
     */
    private Handler handler;
    private static final String TAG = "ScheduledScanFragment";

    //ViewBinding
    private FragmentScheduledScanBinding binding;

    public static ScheduledScanFragment newInstance() {
        return new ScheduledScanFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentScheduledScanBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        dialog = new AllFilesAccessDialog(getContext());
        scheduleScanDialog = new ScheduleScanDialog(getContext());
        handler = new Handler();


        daysCheckBoxes = Arrays.asList(binding.checkBoxMonday, binding.checkBoxTuesday, binding.checkBoxWednesday,
                binding.checkBoxThursday, binding.checkBoxFriday, binding.checkBoxSaturday , binding.checkBoxSunday);

        // The button is the only route to saving here: it starts the permission chain in
        // scheduleScan.
        binding.scheduleScanButton.setOnClickListener(view -> scheduleScan());

        setCheckBoxListeners();
        setWheelSelectors();

        setOptions();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clean up binding
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        resumed = true;
        try {
            // Asks the controller for the stored schedule, which arrives through
            // savedAlarmOptionsCallback; any exception is only logged and the widgets keep their
            // current values.
            getPagerController().getSavedAlarmOptions();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setCheckBoxListeners(){
        for(CheckBox checkBox : daysCheckBoxes){
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                }
            });
        }
    }

    private void setWheelSelectors(){
        // All three time fields open the same picker, so hour, minute and period are always edited
        // together.
        binding.selectHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimepickerDialog();
            }
        });

        binding.selectMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimepickerDialog();
            }
        });

        binding.selectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimepickerDialog();
            }
        });
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        try {
            // Converts the picker's 24-hour value to the 12-hour display: 0 becomes 12 AM, 12
            // stays 12 PM, 15 becomes 3 PM and 9 stays 9 AM. Minutes are padded, so 5 shows as 05.
            if (hour >= 12) {
                binding.selectPeriod.setText("PM");
                hour = (hour == 12) ? 12 : hour - 12;
            } else {
                binding.selectPeriod.setText("AM");
                hour = (hour == 0) ? 12 : hour;
            }
            binding.selectHours.setText(getHourMinuteString(hour));
            binding.selectMinutes.setText(getHourMinuteString(minute));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startTimepickerDialog(){
        try {
            // Rebuilds a 24-hour hour from the display: 12 first maps to 0, then PM adds 12, so 12
            // AM gives 0, 12 PM gives 12 and 03 PM gives 15. Text that is not a number makes
            // parseInt throw, and the picker is not shown.
            int hour = hourTransformation(Integer.parseInt(binding.selectHours.getText().toString()));
            int min = Integer.parseInt(binding.selectMinutes.getText().toString());
            if(getPeriodInt(binding.selectPeriod.getText().toString()) == 1){
                hour = hour + 12;
            }
            TimePickerFragment timePickerFragment = TimePickerFragment.getInstance(this, hour, min);
            timePickerFragment.show(getChildFragmentManager(), "Time Picker");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the displayed 12 to 0 so stored hours run 0 to 11; every other value passes through
     * unchanged.
     */
    private int hourTransformation(int hour){
        return (hour == 12) ? 0 : hour;
    }

    /**
     * Undoes hourTransformation for display: a stored 0 is shown as 12 and other values as they
     * are.
     */
    private int hourTransformationReverse(int hour){
        return (hour == 0) ? 12 : hour;
    }

    /**
     * Pads single digits with a leading zero, so 7 gives 07 and 30 stays 30.
     */
    private String getHourMinuteString(int value){
        String valueStr = Integer.toString(value);
        if(value < 10){
            valueStr = "0"+value;
        }
        return valueStr;
    }

    /**
     * Only the exact text AM gives 0; any other text, lowercase am included, counts as PM.
     */
    private int getPeriodInt(String value){
        if(value.equals("AM")){
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * 0 is AM and every other value is PM, the reverse of getPeriodInt.
     */
    private String getPeriodText(int value){
        if(value == 0){
            return "AM";
        } else {
            return "PM";
        }
    }


    @Override
    public void savedAlarmOptionsCallback(AlarmDataModel model){
        mModel = model;
        updateView();
    }


    private void updateView(){
        if(mModel == null){
            // Defaults for absent keys give 10:00 AM with no days ticked, since hours 10 and
            // period 0 display as 10 AM.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            int hours = sharedPreferences.getInt("hours", 10);
            int minutes = sharedPreferences.getInt("minutes", 0);
            int period = sharedPreferences.getInt("period", 0);
            HashSet<Integer> days = new HashSet<>();
            if(sharedPreferences.getBoolean("monday", false)){days.add(Calendar.MONDAY);}
            if(sharedPreferences.getBoolean("tuesday", false)){days.add(Calendar.TUESDAY);}
            if(sharedPreferences.getBoolean("wednesday", false)){days.add(Calendar.WEDNESDAY);}
            if(sharedPreferences.getBoolean("thursday", false)){days.add(Calendar.THURSDAY);}
            if(sharedPreferences.getBoolean("friday", false)){days.add(Calendar.FRIDAY);}
            if(sharedPreferences.getBoolean("saturday", false)){days.add(Calendar.SATURDAY);}
            if(sharedPreferences.getBoolean("sunday", false)){days.add(Calendar.SUNDAY);}
            // No model was delivered, so build one from the stored preferences
            mModel = new AlarmDataModel(0, 0, 0, 0, days);
            mModel.setHours(hours); mModel.setMinutes(minutes); mModel.setPeriod(period); mModel.setDays(days);;
        }
        updating = true;
        try {
            binding.selectHours.setText(getHourMinuteString(hourTransformationReverse(mModel.getHours())));
            binding.selectMinutes.setText(getHourMinuteString(mModel.getMinutes()));
            binding.selectPeriod.setText(getPeriodText(mModel.getPeriod()));
            // Clearing every box first stops days that are missing from the model from staying
            // ticked from an earlier state.
            for(CheckBox checkBox : daysCheckBoxes){
                checkBox.setChecked(false);
            }
            if(mModel.getDays().contains(Calendar.MONDAY)){
                binding.checkBoxMonday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.TUESDAY)){
                binding.checkBoxTuesday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.WEDNESDAY)){
                binding.checkBoxWednesday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.THURSDAY)){
                binding.checkBoxThursday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.FRIDAY)){
                binding.checkBoxFriday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.SATURDAY)){
                binding.checkBoxSaturday.setChecked(true);
            }
            if(mModel.getDays().contains(Calendar.SUNDAY)){
                binding.checkBoxSunday.setChecked(true);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        // Placed after the catch, so a failure while writing the widgets still clears the flag and
        // does not leave later saves blocked.
        updating = false;


    }

    public void scheduleScan(){
        // Stops here, showing the trial-expired message, when the application reports it is
        // inactive.
        if(!AVApplication.isAppActive()){
            Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
            return;
        }
        // From API 30 the permission chain runs; older versions schedule at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkAllAccessPermission();
        } else {
            handleScanScheduling();
        }
    }

    private void checkAllAccessPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // Without all-files access, only the dialog is shown and scheduling stops; after
            // granting access the user must press the button again.
            if (!Environment.isExternalStorageManager()) {
                // The app does not have MANAGE_EXTERNAL_STORAGE permission
                showAllAccessPermissionDialog();
            } else {
                checkNotificationPermission();
            }
        }



    }

    private void checkNotificationPermission(){
        // On API 30 only the storage check applies. From API 31 exact alarms are checked too, and
        // from API 33, which has the runtime permission, notifications.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            boolean isNotificationAllowed = notificationManagerCompat.areNotificationsEnabled();
            // On API 31 and 32, disabled notifications are passed over and the exact-alarm check
            // still runs. From API 33 a runtime request is made and scheduling stops for this tap.
            if(!isNotificationAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                ActivityCompat.requestPermissions(getActivity(), MainActivity.PERMISSIONS_NOTIFICATION, 1);
            } else {
                checkExactAlarmPermission();
            }
        } else {
            handleScanScheduling();
        }
    }

    private void checkExactAlarmPermission(){
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Without exact-alarm permission, only the explanatory dialog is shown; otherwise
            // scheduling goes ahead.
            if (!alarmManager.canScheduleExactAlarms()) {
                showScheduleScanDialog();
            } else {
                handleScanScheduling();
            }
        }
    }

    private void handleScanScheduling(){
        // Both branches save, so with no day ticked an empty day set is still sent and only the
        // message differs. The message appears at once, while the save runs 500 ms later and only
        // if the fragment is resumed and not updating.
        if (checkedDaysOneOrMore()) {
            setAlarmsAndSaveTime();

            Toast.makeText(getActivity(), R.string.scan_scheduled, Toast.LENGTH_LONG).show();
        } else {
            setAlarmsAndSaveTime();
            Toast.makeText(getActivity(), R.string.scheduled_scan_is_off, Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Reads the boxes directly rather than mModel, so it reflects changes that are not yet saved.
     */
    public boolean checkedDaysOneOrMore(){
        return binding.checkBoxMonday.isChecked() || binding.checkBoxTuesday.isChecked() || binding.checkBoxWednesday.isChecked() || binding.checkBoxThursday.isChecked()
                || binding.checkBoxFriday.isChecked() || binding.checkBoxSaturday.isChecked() || binding.checkBoxSunday.isChecked();
    }

    @Override
    public void refresh(MainPagerModel model) {

    }

    @Override
    public void showUpdateProgress() {

    }

    @Override
    public void hideUpdateProgress() {


    }

    private void setOptions(){

    }

    private void setAlarmsAndSaveTime(){
        // Skipped while updateView is writing the widgets or while the fragment is not resumed.
        if(!updating && resumed) {
            // Dropping pending runnables collapses repeated requests within 500 ms into the last
            // one.
            handler.removeCallbacksAndMessages(null);  // Remove any pending runnables
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rebuilds the day set in place from the boxes, changing the model's own
                        // set object rather than replacing it.
                        mModel.getDays().clear();
                        if(binding.checkBoxMonday.isChecked()){
                            mModel.getDays().add(Calendar.MONDAY);
                        }
                        if(binding.checkBoxTuesday.isChecked()){
                            mModel.getDays().add(Calendar.TUESDAY);
                        }
                        if(binding.checkBoxWednesday.isChecked()){
                            mModel.getDays().add(Calendar.WEDNESDAY);
                        }
                        if(binding.checkBoxThursday.isChecked()){
                            mModel.getDays().add(Calendar.THURSDAY);
                        }
                        if(binding.checkBoxFriday.isChecked()){
                            mModel.getDays().add(Calendar.FRIDAY);
                        }
                        if(binding.checkBoxSaturday.isChecked()){
                            mModel.getDays().add(Calendar.SATURDAY);
                        }
                        if(binding.checkBoxSunday.isChecked()){
                            mModel.getDays().add(Calendar.SUNDAY);
                        }
                        // Turns the display hour into the stored hour, with 12 becoming 0: 12:30
                        // PM is saved as hours 0, minutes 30, period 1, and 03:05 AM as 3, 5, 0.
                        mModel.setHours(hourTransformation(Integer.parseInt(binding.selectHours.getText().toString())));
                        mModel.setMinutes(Integer.parseInt(binding.selectMinutes.getText().toString()));
                        mModel.setSeconds(0);

                        mModel.setPeriod(getPeriodInt(binding.selectPeriod.getText().toString()));

                        // Sends the filled model on through the controller; a parse failure above
                        // skips this call and is only logged.
                        getPagerController().setAlarmsSet(mModel);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);

        }

    }

    private void showAllAccessPermissionDialog(){
        Dialog dialog = new AllFilesAccessDialog(getContext());
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    private void showScheduleScanDialog(){
        // Reuses the instance built in onCreateView and does not show it a second time while it is
        // open.
        if(scheduleScanDialog != null){
            if(!scheduleScanDialog.isShowing()){
                scheduleScanDialog.show();
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apply window insets to handle navigation bar padding
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Get the navigation bar insets
            androidx.core.graphics.Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // Apply bottom padding to the bottom scan button container
            if (binding != null && binding.bottomScanButtonContainer != null) {
                // Keep the other paddings as they are
                binding.bottomScanButtonContainer.setPadding(
                        binding.bottomScanButtonContainer.getPaddingLeft(),
                        binding.bottomScanButtonContainer.getPaddingTop(),
                        binding.bottomScanButtonContainer.getPaddingRight(),
                        navBarInsets.bottom
                );
                Log.d(TAG, "Applied bottom padding to bottom_scan_button_container: " + navBarInsets.bottom + "px");
            }

            // The insets are returned rather than consumed, so child views still receive them.
            return insets;
        });
    }
}
