package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import ransomware.defender.alarm.TrialExpiredAlarmReceiver;
import ransomware.defender.dialogs.TrialStartedDialog;
import ransomware.defender.main.MainFragment;
import ransomware.defender.model.ActiveOption;

/** The start of the app on a new install, behind the licence-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
    private static final String DEVICE = "a1b2c3d4e5f60718";

    private static File licenceData() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence-data");
    }

    private static SharedPreferences state() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("state_shared_preferences", 0);
    }

    /** The licence stand-in first saw this device that many days ago. */
    private static void firstSeenDaysAgo(int days) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        licenceData().mkdirs();
        try (FileWriter out = new FileWriter(new File(licenceData(), "first-seen.properties"))) {
            // Backdates the entry by whole days plus one extra minute, so the elapsed time is
            // clearly past the day boundary. For 31 days this is now minus 2,678,460 seconds. The
            // long literal keeps days * 86400 out of int arithmetic.
            out.write(DEVICE + "=" + (System.currentTimeMillis() / 1000L - days * 86400L - 60) + "\n");
        }
    }

    private static boolean trialDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be of another type or may already be dismissed, so both the type
        // and isShowing are checked.
        return dialog instanceof TrialStartedDialog && dialog.isShowing();
    }

    @Test
    public void newInstallStartsTrialWithDialogThenBannerOnSecondLaunch() throws Exception {
        AppRunner.startStandIns(licenceData());
        ActivityController<MainActivity> first = AppRunner.launch(AppRunner.launcherIntent());
        MainActivity activity = first.get();
        // A new install lands on page 1 of the pager.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(trialDialogShowing());
        assertTrue(AppRunner.screenTexts(activity).contains(activity.getString(R.string.trial_started_title)));
        // The trial settings are stored at once: the trial option, 30 days, a Monday and Friday
        // schedule at hour 10, and the external SD card list.
        assertEquals(ActiveOption.ACTIVATION_OPTION_TRIAL, state().getInt("current_active_option", 0));
        assertEquals(30, state().getInt("days_left", 0));
        assertTrue(state().getBoolean("monday", false) && state().getBoolean("friday", false));
        assertEquals(10, state().getInt("hours", 0));
        assertTrue(state().contains("external_sd_cards"));
        // Registration finishes asynchronously, so the test polls for up to 10 s.
        assertTrue(AppRunner.idleUntil(() -> state().getBoolean("is_app_registered", false), 10000));
        List<String> installs = Files.readAllLines(new File(licenceData(), "installs.jsonl").toPath());
        assertEquals(1, installs.size());
        assertTrue(installs.get(0).contains("\"mac\":\"" + AVApplication.getAndroidID() + "\""));
        // The dialog is dismissed before the activity is destroyed, and the second launch below
        // runs in the same app state.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        first.pause().stop().destroy();

        MainActivity second = AppRunner.launch(AppRunner.launcherIntent()).get();
        AppRunner.idleFor(300);
        // On the second launch the trial is no longer new, so no dialog appears. The banner shows
        // the 30 days and no second install record is sent.
        assertFalse(trialDialogShowing());
        assertEquals(View.VISIBLE, second.findViewById(R.id.trial_view).getVisibility());
        assertTrue(AppRunner.screenTexts(second).contains("(30" + second.getString(R.string.days_of_trial_remaining) + ")"));
        assertEquals(1, Files.readAllLines(new File(licenceData(), "installs.jsonl").toPath()).size());
    }

    @Test
    public void expiredTrialShowsBannerRefusesScansAndArmsTheExpiredNotification() throws Exception {
        // First seen 31 days ago is past the 30-day trial, so the app ends up with
        // ACTIVATION_OPTION_NONE.
        firstSeenDaysAgo(31);
        AppRunner.startStandIns(licenceData());
        MainActivity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        assertEquals(ActiveOption.ACTIVATION_OPTION_NONE, state().getInt("current_active_option", 0));
        assertTrue(AppRunner.screenTexts(activity).contains("(" + activity.getString(R.string.your_free_trial_has_expired) + ")"));
        assertFalse(trialDialogShowing());

        // On-demand, scheduled and file-and-folder scans are all refused.
        for (int button : new int[]{R.id.start_scan_button, R.id.schedule_scan_button, R.id.scan_button}) {
            // Resetting the toasts means each button's own toast is checked, not one left over
            // from the previous button.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            assertEquals(activity.getString(R.string.trial_expired), ShadowToast.getTextOfLatestToast());
            // A refused scan leaves the user on the main fragment.
            assertTrue(BackStack.getInstance().getCurrentFragmentBackStack() instanceof MainFragment);
        }

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Picks the alarm whose saved intent targets TrialExpiredAlarmReceiver; get() fails the
        // test if no such alarm was armed.
        ShadowAlarmManager.ScheduledAlarm expiredAlarm = alarms.getScheduledAlarms().stream().filter(alarm -> TrialExpiredAlarmReceiver.class
                .getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        alarms.fireAlarm(expiredAlarm);
        AppRunner.idleFor(200);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(activity.getString(R.string.trial_version_expired_message), shadowOf(notifications).getAllNotifications()
                .get(0).extras.getString(Notification.EXTRA_TEXT));

        // After the menu click, the version line reads "1.0" followed by the expired status.
        AppRunner.clickMenuItem(activity, 10);
        assertTrue(AppRunner.screenTexts(activity).contains(activity.getString(R.string.version) + "1.0 "
                + activity.getString(R.string.trial_expired_status)));
    }

    @Test
    public void reinstallWithinTheTrialShowsDaysLeftWithoutTheTrialStartedDialog() throws Exception {
        // First seen 29 days ago leaves 30 - 29 = 1 day, and the device is not new, so no
        // trial-started dialog appears.
        firstSeenDaysAgo(29);
        AppRunner.startStandIns(licenceData());
        MainActivity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        AppRunner.idleFor(300);
        assertEquals(ActiveOption.ACTIVATION_OPTION_TRIAL, state().getInt("current_active_option", 0));
        assertFalse(trialDialogShowing());
        assertTrue(AppRunner.screenTexts(activity).contains("(1" + activity.getString(R.string.days_of_trial_remaining) + ")"));
    }

    @Test
    public void unreachableLicenceServerStillStartsWithoutActivation() throws Exception {
        AppRunner.startStandIns(licenceData());
        licenceserver.LicenceServer.stop();
        MainActivity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        assertEquals(ActiveOption.ACTIVATION_OPTION_NONE, AVApplication.getActivationOption().getOption());
        assertFalse(AVApplication.isScanAllowed());
        assertTrue(AppRunner.screenTexts(activity).contains("(" + activity.getString(R.string.your_free_trial_has_expired) + ")"));
    }
}
