/*
 * Runs the app's startup work while showing a progress bar, then replaces itself with the main or
 * scan-report screen. On a fresh creation, onCreateView locks the toolbar and drawer and calls
 * initializeApp. That method sets default scan and update alarms, logs the next default scan and
 * posts registration and an SD-card check to Utilities.uiLooperThread. It also asks the presenter
 * for the active option and starts the definitions download. Those two asynchronous results each
 * count down a latch of two, and the second one calls startApp at most once per instance. Most
 * steps share the "state_shared_preferences" file.
 */
package ransomware.defender.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import ransomware.defender.AVApplication;
import ransomware.defender.BackStack;
import ransomware.defender.BaseFragment;
import ransomware.defender.Constants;
import ransomware.defender.DefinitionsManager;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.data.ActivationRepositoryImplementation;
import ransomware.defender.data.ScanPreferencesRepositoryImplementation;
import ransomware.defender.database.ScanPreferencesDatabaseHelper;
import ransomware.defender.databinding.FragmentInitializeBinding;
import ransomware.defender.main.MainFragment;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.realtime.AppInstalledService;
import ransomware.defender.retrofit.Communicator;
import ransomware.defender.scanner.ScanningService;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.scanreport.ScanReportPresenter;
import ransomware.defender.utilities.Utilities;

public class InitializeFragment extends BaseFragment  implements InitializeContract.View{
    private static final String TAG = InitializeFragment.class.getSimpleName();
    /**
     * Null after onDestroyView, so every asynchronous callback checks it before touching views.
     */
    private FragmentInitializeBinding binding;
    private InitializePresenter mActionsListener;
    /**
     * Static flag other classes can read; set to true only when the normal launch path reaches the
     * main screen.
     */
    public static boolean appStarted = false;
    /**
     * Keeps startApp from running a second time for this instance once the latch has reached zero.
     */
    private boolean appStartCalled = false;
    /**
     * Counted down once by the definitions callback and once by activeOptionCalculated; startup
     * goes on once both have fired, in either order.
     */
    private CountDownLatch initializeLatch;

    public static InitializeFragment newInstance() {
        return new InitializeFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the latch, presenter and flags across configuration
        // changes, so callbacks still in flight count down the same latch.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInitializeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        mActionsListener = new InitializePresenter(this, new ActivationRepositoryImplementation(requireActivity()));
        // Startup runs only on a fresh creation, not when saved state is restored.
        if (savedInstanceState == null) {
            // startup waits for two steps: definitions and the active option
            initializeLatch = new CountDownLatch(2);
            if (isAdded() && getActivity() != null) {
                ((MainActivity) requireActivity()).disableToolbar();
            }
            ((MainActivity) requireActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initializeApp();
        }
        return view;
    }

    /**
     * Order matters: setDefaultScheduledAlarm writes default_alarm_set, the time and the days
     * before sendInitialScheduledScanIfNeeded reads them, and apply updates the in-memory
     * preferences at once, so the read sees them.
     */
    private void initializeApp() {
        setDefaultScheduledAlarm();
        sendInitialScheduledScanIfNeeded();
        setDefaultUpdateAlarm();
        registerApp();
        // The presenter answers through activeOptionCalculated, one of the two latch count-downs.
        checkIfActive();
        Utilities.uiLooperThread.postRunnable(() -> checkForSdCardChange());
        // download the signature definitions if needed; startup waits for the result (async)
        if (binding != null)
            binding.progressBar.setVisibility(View.VISIBLE);
        // Both outcomes count down the latch, so a failed download still lets startup continue,
        // only without definitions.
        DefinitionsManager.downloadIfNeeded(requireContext(), new DefinitionsManager.DefinitionsCallback() {
            @Override
            public void onDefinitionsReady() {
                Log.i(TAG, "initializeApp: definitions ready");
                if (binding != null)
                    binding.progressBar.setVisibility(View.INVISIBLE);
                countDownAndStartIfReady();
            }

            @Override
            public void onDefinitionsUnavailable(String reason) {
                Log.e(TAG, "initializeApp: definitions unavailable: " + reason);
                if (binding != null)
                    binding.progressBar.setVisibility(View.INVISIBLE);
                // continue anyway without definitions
                countDownAndStartIfReady();
            }
        });
    }

    /**
     * Compares external_sd_cards read before and after FileModel.getRootModel; the two reads
     * differ only if the key was written in between. When they differ, all stored scan preferences
     * are deleted. Example: a first run reads -1; if the key is then stored as 1, the values
     * differ and preferences are cleared.
     */
    private void checkForSdCardChange() {
        SharedPreferences statePrefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int previousExternalSdCards = statePrefs.getInt("external_sd_cards", -1);
        FileModel.getRootModel(AVApplication.getContext());
        if (previousExternalSdCards != statePrefs.getInt("external_sd_cards", -1)) {
            ScanPreferencesDatabaseHelper scanPreferencesDatabaseHelper = ScanPreferencesDatabaseHelper.getInstance(AVApplication.getContext());
            scanPreferencesDatabaseHelper.deleteAll();
            Log.e(TAG, "checkForSdCardChange: changed");
        } else {
            Log.e(TAG, "checkForSdCardChange: not changed");
        }
    }

    @Override
    public void activeOptionCalculated(ActiveOption option) {
        // Steps run in order: apply the activation state to the activity, stop the app-install
        // service when no option is active, set the ad flag, then count down the latch.
        Log.e(TAG, "activeOptionCalculated: " + option.getOption() + " " + option.getDaysLeft());

        /* -------------------------------------------------- */
        /* 1. Update activation UI state                      */
        /* -------------------------------------------------- */
        if (getActivity() instanceof MainActivity && isAdded()) {
            ((MainActivity) getActivity()).applyActivationUiState(option);
        }

        /* -------------------------------------------------- */
        /* 2. If no active option \u2192 stop realtime check       */
        /* -------------------------------------------------- */
        if (option.getOption() == ActiveOption.ACTIVATION_OPTION_NONE) {
            // With no active option, AppInstalledService is stopped.
            Intent appInstalledServiceIntent = new Intent(AVApplication.getContext(), AppInstalledService.class);
            AVApplication.getContext().stopService(appInstalledServiceIntent);
        }

        /* -------------------------------------------------- */
        /* 3. Advertising switch                              */
        /* -------------------------------------------------- */
        if (Constants.ADS.ADS_ENABLED) {
            // With ads enabled but no network, shouldBeShowingAds keeps whatever value it had
            // before.
            if (getActivity() != null
                    && getActivity() instanceof MainActivity
                    && ((MainActivity) getActivity()).isNetworkAvailable()) {

                MainActivity.shouldBeShowingAds = true;
            }

        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity.shouldBeShowingAds = false;

            }
        }

        /* -------------------------------------------------- */
        /* 4. Continue initialization sequence               */
        /* -------------------------------------------------- */
        countDownAndStartIfReady();
    }


    /**
     * Runs only while default_alarm_set is false. It schedules a scan at hours 10, minutes 0 and
     * period 0 on Monday and Friday. Each value goes both into the model given to the repository
     * and into the preference keys that sendInitialScheduledScanIfNeeded reads back.
     */
    private void setDefaultScheduledAlarm() {
        SharedPreferences prefState = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean isDefaultAlarmSet = prefState.getBoolean("default_alarm_set", false);
        if (!isDefaultAlarmSet) {
            AlarmDataModel alarmDataModel = new AlarmDataModel(0,0, 0, 0, new HashSet<>());
            SharedPreferences.Editor statePrefsEditor = prefState.edit();

            alarmDataModel.setHours(10);
            statePrefsEditor.putInt("hours", 10);
            alarmDataModel.setMinutes(0);
            statePrefsEditor.putInt("minutes", 0);
            alarmDataModel.setSeconds(0);
            statePrefsEditor.putInt("seconds", 0);
            alarmDataModel.setPeriod(0);
            statePrefsEditor.putInt("period", 0);
            // The model holds Calendar day constants, while the preferences store one boolean per
            // day name.
            alarmDataModel.getDays().add(Calendar.MONDAY);
            statePrefsEditor.putBoolean("monday", true);
            alarmDataModel.getDays().add(Calendar.FRIDAY);
            statePrefsEditor.putBoolean("friday",true);
            ScanPreferencesRepositoryImplementation.getInstance().setScheduledScanAlarms(alarmDataModel);

            // The flag goes into the same editor as the defaults, so a single apply stores them
            // together.
            statePrefsEditor.putBoolean("default_alarm_set", true);
            statePrefsEditor.apply();
        }
    }

    /**
     * Runs on every start and reapplies the stored automatic_update index, or 4 when none is
     * stored.
     */
    private void setDefaultUpdateAlarm() {
        SharedPreferences prefState = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int timeSelectedIndex = prefState.getInt("automatic_update", 4);
        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(timeSelectedIndex);
    }

    /**
     * Posted with a 2000 ms delay. Registration is sent only while is_app_registered is false, and
     * this method does not write that key itself.
     */
    private void registerApp() {
        Log.e(TAG, "run: post registering app runnable");
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences statePrefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                boolean installStatsSent = statePrefs.getBoolean("INSTALL_STATS_SENT", false);
                if (!statePrefs.getBoolean("is_app_registered", false)) {

                    String device = "9009";
                    // The fixed string parses to 9009, which is sent as the application id.
                    int applicationId = Integer.parseInt(device);

                    String manufacturer = Build.MANUFACTURER;
                    // capitalize is called twice, and a null result falls back to a placeholder
                    // word; the fields below fall back to "n/a" or similar words the same way.
                    manufacturer = Utilities.capitalize(manufacturer) != null ? Utilities.capitalize(manufacturer) : "manufacturer";
                    String deviceName = Build.MODEL;
                    deviceName = Utilities.capitalize(deviceName) != null ? Utilities.capitalize(deviceName) : "model";
                    int androidVersionInt = Build.VERSION.SDK_INT;
                    String androidVersionName = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "release";
                    String androidID = AVApplication.getAndroidID() != null ? AVApplication.getAndroidID() : "n/a";
                    String language = Locale.getDefault().getISO3Language() != null ? Locale.getDefault().getISO3Language() : "n/a";
                    String displayLanguage = Locale.getDefault().getDisplayLanguage() != null ? Locale.getDefault().getDisplayLanguage() : "n/a";

                    // For example, manufacturer "Maker" and model "X1" give "Maker X1"; the
                    // version string joins the SDK number and the release name with a space.
                    String sendDeviceName = manufacturer + " " + deviceName;
                    String sendAndroidVersion = androidVersionInt + " " + androidVersionName;

                    String appVersion = AVApplication.getContext().getResources().getString(R.string.app_version);

                    Log.e(TAG, "run: registering app");
                    Communicator communicator = new Communicator(AVApplication.getContext());
                    communicator.registerInstallation(sendDeviceName, sendAndroidVersion, appVersion, applicationId, language, displayLanguage, androidID, true);

                }
            }
        }, 2000);
    }

    private void checkIfActive() {
        mActionsListener.calculateActiveOption();
    }


    @Override
    public void showProgress() {
        if (binding != null)
            binding.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout.
     */
    @Override
    public void hideProgress() {
        if (binding != null)
            binding.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets late callbacks see null and skip their UI work.
        binding = null;
    }



    /**
     * Example: the definitions finish first, the count drops to 1 and nothing happens; the active
     * option then arrives, the count reaches 0 and startApp runs. If the fragment is not added at
     * that moment, startApp is not called and appStartCalled stays false.
     */
    private void countDownAndStartIfReady() {
        initializeLatch.countDown();
        if (initializeLatch.getCount() == 0 && !appStartCalled && isAdded()) {
            appStartCalled = true;
            startApp();
        }
    }

    private void startApp() {
        // Checked again because startApp is reached from asynchronous callbacks.
        if (!isAdded() || getActivity() == null) {
            Log.e(TAG, "startApp: fragment not attached \u2192 abort");
            return;
        }
        if (getContext() == null) {
            Log.e(TAG, "startApp: no context \u2192 abort");
            return;
        }
        BackStack customBackStack = ((MainActivity) getActivity()).getFragmentStack();

        /* ---------- APP DISABLED? ---------- */
        if (!isAppValid()) {
            // A disabled app keeps the toolbar and drawer locked and only shows the message; no
            // screen is pushed.
            binding.progressBar.setVisibility(View.INVISIBLE);
            binding.message.setText(R.string.application_disabled);
            return;
        }

        ((MainActivity) getActivity()).enableToolbar();

        /* 1. Pending deep link? */
        if (MainActivity.activeDeepLink != 0) {
            // A nonzero MainActivity.activeDeepLink opens the scan report instead; appStarted and
            // the scan flags set on the other path are left unchanged here.
            Log.e(TAG, "app start \u2192 deep link \u2192 ScanReport");
            customBackStack.addDeepLink(ScanReportFragment.newInstance());
            ((MainActivity) getActivity()).getDrawer()
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        /* 2. Normal launch \u2192 show main screen */
        else {
            MainFragment mainFragment = MainFragment.newInstance();
            // Clearing fragmentList first drops this startup screen, so the main screen becomes
            // the only entry.
            customBackStack.fragmentList.clear();
            customBackStack.presentFragment(mainFragment);
            ((MainActivity) getActivity()).getDrawer()
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            appStarted = true;
            // These flags are set only on the normal launch path.
            ScanningService.scanFinished.set(true);
            ScanReportPresenter.isScanReportShown = true;
        }
    }


    //region private methods
    private boolean isAppValid() {
        // Defaults to true, so the app counts as valid until is_app_valid has been stored as
        // false.
        SharedPreferences statePrefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences",Context.MODE_PRIVATE);
        return statePrefs.getBoolean("is_app_valid", true);
    }


    // Computes the next future occurrence for a recurring weekly scan alarm.
    // Example for 13:43 on Sunday:
    //   - if today is Sunday and current time is 12:21 -> today at 13:43
    //   - if today is Sunday and current time is 16:01 -> next Sunday at 13:43
    //   - if today is Saturday -> next Sunday at 13:43
    // The function always returns the closest upcoming weekday and valid time.
    private long calculateNextScheduledScan(int hours, int minutes, int period, java.util.HashSet<Integer> alarmDays) {

        // Convert 12-hour format to 24-hour (0 = AM, 1 = PM)
        if (period == java.util.Calendar.PM && hours != 12) {
            // Calendar.AM is 0 and PM is 1. Example: 3 with PM gives 15, while 12 with PM stays
            // 12.
            hours += 12;
        }

        if (period == java.util.Calendar.AM && hours == 12) {
            // 12 with AM becomes 0, which is midnight.
            hours = 0;
        }

        long currentTime = System.currentTimeMillis();
        // Long.MAX_VALUE seeds the minimum search; it is returned only for an empty day set, which
        // the caller rules out.
        long nextAlarmTime = Long.MAX_VALUE;

        // Loop through each selected alarm day (1=Sunday ... 7=Saturday)
        for (int calendarDay : alarmDays) {

            // Create a calendar instance for the next occurrence of this weekday
            java.util.Calendar nextAlarmCalendar = java.util.Calendar.getInstance();

            // Calendar.DAY_OF_WEEK uses Calendar's internal mapping (1=Sunday..7=Saturday)
            nextAlarmCalendar.set(java.util.Calendar.DAY_OF_WEEK, calendarDay);

            // Set the selected time for the alarm
            nextAlarmCalendar.set(java.util.Calendar.HOUR_OF_DAY, hours);
            nextAlarmCalendar.set(java.util.Calendar.MINUTE, minutes);
            nextAlarmCalendar.set(java.util.Calendar.SECOND, 0);
            nextAlarmCalendar.set(java.util.Calendar.MILLISECOND, 0);

            // If the time has already passed, move to the next week
            if (nextAlarmCalendar.getTimeInMillis() <= currentTime) {
                // Setting DAY_OF_WEEK stays in the current week, so a day earlier in the week
                // lands in the past and is pushed ahead. Example: on Wednesday at 09:00 with
                // Monday and Friday at 10:00, Monday moves to next week, and this Friday is the
                // earliest.
                nextAlarmCalendar.add(java.util.Calendar.WEEK_OF_YEAR, 1);
            }

            // Keep only the earliest upcoming alarm among all selected days
            if (nextAlarmCalendar.getTimeInMillis() < nextAlarmTime) {
                nextAlarmTime = nextAlarmCalendar.getTimeInMillis();
            }
        }

        // Next scan time in epoch milliseconds
        return nextAlarmTime;
    }



    // Runs only once for the default schedule:
    //   1. Reads saved default schedule from SharedPreferences
    //   2. Calculates the next future scan date and logs it
    //   3. Marks the default schedule as handled

    private void sendInitialScheduledScanIfNeeded() {

        // 1. Get global app state preferences
        SharedPreferences state = AVApplication.getContext().getSharedPreferences("state_shared_preferences", android.content.Context.MODE_PRIVATE);

        // 2. Check if default alarm was already created during app initialization
        boolean defaultAlarmSet = state.getBoolean("default_alarm_set", false);

        // 3. Check if the default schedule was already handled
        boolean alreadySent = state.getBoolean("DEFAULT_SCHEDULE_SENT_TO_BACKEND", false);

        // 4. If default alarm NOT created yet -> do nothing
        if (!defaultAlarmSet) {
            android.util.Log.e(TAG, "sendInitialScheduledScanIfNeeded: default alarm NOT set yet \u2192 skip");
            return;
        }

        // 5. If default schedule already handled -> do nothing
        if (alreadySent) {
            android.util.Log.e(TAG, "sendInitialScheduledScanIfNeeded: already sent to backend \u2192 skip");
            return;
        }

        // 6. Read schedule values
        int hours   = state.getInt("hours", 10);   // default hour = 10
        int minutes = state.getInt("minutes", 0);  // default minute = 00
        int period  = state.getInt("period", 0);   // 0 = AM, 1 = PM

        // 7. Collect enabled weekdays into Calendar day format
        java.util.HashSet<Integer> alarmDays = new java.util.HashSet<>();
        // Only days stored as true are counted; with the first-run defaults these are Monday and
        // Friday.
        if (state.getBoolean("monday", false))    alarmDays.add(java.util.Calendar.MONDAY);
        if (state.getBoolean("tuesday", false))   alarmDays.add(java.util.Calendar.TUESDAY);
        if (state.getBoolean("wednesday", false)) alarmDays.add(java.util.Calendar.WEDNESDAY);
        if (state.getBoolean("thursday", false))  alarmDays.add(java.util.Calendar.THURSDAY);
        if (state.getBoolean("friday", false))    alarmDays.add(java.util.Calendar.FRIDAY);
        if (state.getBoolean("saturday", false))  alarmDays.add(java.util.Calendar.SATURDAY);
        if (state.getBoolean("sunday", false))    alarmDays.add(java.util.Calendar.SUNDAY);

        // 8. If no days selected -> nothing to calculate
        if (alarmDays.isEmpty()) {
            // Returns without setting the flag, so this check repeats on every start until some
            // day is enabled.
            android.util.Log.e(TAG, "sendInitialScheduledScanIfNeeded: No default days selected \u2192 futureScanDate = null");
            return;
        }

        // 9. Calculate next future scan time
        long nextScanTimeMs =
                calculateNextScheduledScan(hours, minutes, period, alarmDays);

        // The computed time is only logged here; the flag set next makes the whole method a
        // one-time step.
        android.util.Log.e(TAG, "sendInitialScheduledScanIfNeeded: NEXT SCAN = " + nextScanTimeMs + " \u2192 " + new Date(nextScanTimeMs));

        // 10. Mark as handled so it never happens again
        state.edit().putBoolean("DEFAULT_SCHEDULE_SENT_TO_BACKEND", true).apply();

    }

    //endregion
}
