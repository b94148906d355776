package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import ransomware.avengine.Engine;
import ransomware.defender.alarm.ScheduledUpdateReceiver;

/**
 * The definitions jobs: the Update screen shows the definitions' version and age; every update path
 * stops at the missing engine licence key, and the definitions that were there stay in use.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        AppRunner.newProcess();
        ShadowLog.clear();
        AppRunner.startStandIns(new File("target/licence-data"));
        // The static flag is cleared so that only a refusal during this test can set it.
        Engine.errorLicenseKey = false;
    }

    private void launch() {
        activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        // Start-up schedules the update job, which runs at once; the jobs below start after it.
        assertTrue(AppRunner.idleUntil(() -> logged("UpdateDbJobService", "onCompleted"), 30000));
        // The start-up job has already logged and set the flag. Clearing both here keeps it from
        // satisfying the waits and checks that follow.
        ShadowLog.clear();
        Engine.errorLicenseKey = false;
    }

    private static boolean logged(String tag, String text) {
        // A substring match over every log entry with this tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The job with this tag that waits for its next run, or null. */
    private WorkInfo queued(String tag) {
        try {
            // Only an ENQUEUED job counts, so a run in progress or one that has finished yields
            // null until WorkManager queues the next run.
            return WorkManager.getInstance(activity).getWorkInfosByTag(tag).get().stream()
                    .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().orElse(null);
        } catch (Exception e) {
            // Wraps the future's checked exceptions, so queued can be called inside the polling
            // lambda.
            throw new AssertionError(e);
        }
    }

    /** The update was refused for the missing key; the shipped definitions still detect EICAR. */
    private void assertStoppedAtKeyAndDefinitionsKept() throws Exception {
        assertTrue(Engine.errorLicenseKey);
        assertDefinitionsKept();
    }

    private void assertDefinitionsKept() throws Exception {
        // With the key refused, no key file may exist.
        assertFalse(AVApplication.getBrariliaKeyFile().exists());
        assertEquals("1.0.0.1", Engine.getInstance().getVersion());
        File eicar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eicar.com");
        // Writes the EICAR test string; a scan with the shipped definitions must report exactly
        // that one name.
        Files.write(eicar.toPath(), AppRunner.EICAR.getBytes(StandardCharsets.US_ASCII));
        assertEquals(List.of("EICAR-Test-File"), Engine.getInstance().scan(eicar.getPath()));
    }

    @Test
    public void updateScreenShowsDefinitionsVersionAndAge() throws Exception {
        launch();
        AppRunner.openDrawerItem(activity, "Update");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenTexts(activity).contains("Definitions version: 1.0.0.1"), 30000));
        // Takes the shipped file's "date yyyy-MM-dd" line; substring(5) drops "date ".
        String date = Files.readAllLines(new File("src/main/assets/antivirus/definitions.vdf").toPath()).stream()
                .filter(line -> line.startsWith("date ")).findFirst().get().substring(5);
        // Integer division gives whole days, so 2.5 days shows as "2 days ago". Zero or a negative
        // count, as with a future date, shows as "today".
        long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime()) / 86400000L;
        String age = days <= 0 ? "today" : days + " days ago";
        assertTrue(AppRunner.screenTexts(activity).contains("Last update: " + age));
    }

    @Test
    public void updateDefinitionsOnUpdateScreenStopsAtMissingKey() throws Exception {
        launch();
        AppRunner.openDrawerItem(activity, "Update");
        AppRunner.idleFor(500);
        // The view is captured before the click, so the polling lambda keeps reading the same
        // progress bar.
        View progress = activity.findViewById(R.id.progress_bar_1);
        activity.findViewById(R.id.button_update_definitions).performClick();
        // Waits for both the refusal and the progress bar leaving the VISIBLE state.
        assertTrue(AppRunner.idleUntil(() -> Engine.errorLicenseKey && progress.getVisibility() != View.VISIBLE, 30000));
        assertTrue(AppRunner.screenTexts(activity).contains("Definitions version: 1.0.0.1"));
        assertStoppedAtKeyAndDefinitionsKept();
    }

    @Test
    public void startPageUpdateButtonStopsAtMissingKey() throws Exception {
        launch();
        activity.findViewById(R.id.update_button).performClick();
        // Checked right after the click, before any idling, while the update is still in progress.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_progressbar).getVisibility());
        assertTrue(AppRunner.idleUntil(() -> activity.findViewById(R.id.update_image).getVisibility() == View.VISIBLE, 30000));
        assertEquals("Definitions update ended", ShadowToast.getTextOfLatestToast());
        assertStoppedAtKeyAndDefinitionsKept();
    }

    @Test
    public void startUpDefinitionsStepStopsAtMissingKey() throws Exception {
        // Does not use launch(), because that clears the log that this test reads from start-up
        // itself.
        AppRunner.launch(AppRunner.launcherIntent());
        // The licence stand-in refused the key; start-up went on to the main screen (launch waits for it).
        assertTrue(AppRunner.idleUntil(() -> logged("InitializeFragment", "definitions unavailable: Brarilia key download failed")
                && logged("UpdateDbJobService", "onCompleted"), 30000));
        assertDefinitionsKept();
    }

    @Test
    public void updateJobChosenInSettingsStopsAtMissingKey() throws Exception {
        launch();
        AppRunner.openDrawerItem(activity, "Settings");
        AppRunner.idleFor(500);
        ((Spinner) activity.findViewById(R.id.au_dropdown)).setSelection(1);
        // Lets the spinner's selection listener run on the main looper before the test polls for
        // the job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppRunner.idleUntil(() -> logged("UpdateDbJobService", "onCompleted"), 30000));
        // Selection 1 is stored as automatic_update 1.
        assertEquals(1, activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getInt("automatic_update", -1));
        // The periodic job is queued again once WorkManager has ended this run.
        WorkInfo[] job = new WorkInfo[1];
        assertTrue(AppRunner.idleUntil(() -> (job[0] = queued("db_update")) != null, 10000));
        // For example, (3 * 3600 + 900) * 1000 = 11,700,000 ms, which is 3 h 15 min.
        assertEquals((3 * 3600 + 900) * 1000L, job[0].getPeriodicityInfo().getRepeatIntervalMillis());
        assertStoppedAtKeyAndDefinitionsKept();
    }

    @Test
    public void scheduledUpdateAlarmStopsAtMissingKeyAndRearms() throws Exception {
        // The alarm wakes the app's process; no screen has started the engine.
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The broadcast is sent straight to the receiver, as the alarm would send it.
        context.sendBroadcast(new Intent(context, ScheduledUpdateReceiver.class));
        assertTrue(AppRunner.idleUntil(() -> logged("ScheduledUpdateReceiver", "onCompleted"), 30000));
        // Never changed by the user, the period is 24 h.
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // FLAG_NO_CREATE returns the existing PendingIntent for request code 32145 and this
        // intent, so equals matches the re-armed alarm's operation.
        PendingIntent update = PendingIntent.getBroadcast(context, 32145,
                new Intent(context, ScheduledUpdateReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        long at = alarms.getScheduledAlarms().stream().filter(alarm -> update.equals(alarm.operation)).findFirst().get().getTriggerAtMs();
        // The added minute covers the time passed since the alarm was armed. For example, a
        // trigger 24 h minus 5 s ahead gives (86,395,000 + 60,000) / 3,600,000 = 24 with integer
        // division, where it would otherwise give 23.
        assertEquals(24, (at - System.currentTimeMillis() + 60000) / 3600000L);
        assertStoppedAtKeyAndDefinitionsKept();
    }
}
