/*
 * Runs the app's scans end to end under Robolectric on files written into the device storage:
 * on-demand, stopped, custom selection, scheduled and shortcut scans. Scans run in
 * ScanningService, which the tests start by hand from the intents the app queued
 * (runStartedService), then wait for a new sticky ScanFinishedEvent on the bus while moving the
 * clock on (runScan). Hold subscribes to progress events and blocks the thread that posts them,
 * under EventBus's default posting mode, so a test can read the progress screen in the middle of a
 * scan. launchWithFiles and the shortcut test store their controller in the static launched, which
 * tearDown destroys; ReportJobsTest uses these helpers and this setup too.
 */
package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ransomware.defender.events.ScanFinishedEvent;
import ransomware.defender.events.ScanProgressEvent;
import ransomware.defender.scanner.ScanningService;
import ransomware.defender.scanprogress.ScanProgressFragment;
import ransomware.defender.scanreport.ScanReportFragment;

/** The scan jobs of the app, run as a user runs them on files made in the device's storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {
    /**
     * Set when a test launches the activity and cleared in tearDown; static so ReportJobsTest
     * shares it.
     */
    static ActivityController<MainActivity> launched;
    /**
     * The default zone as it was when the test began; the scheduled scan test changes it, and
     * tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRunner.newProcess();
        AppRunner.startStandIns(new File("target/licence-data"));
        // The user allowed exact alarms ("Alarms & reminders").
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** The test's activity ends with it, so that its screens take no events of later tests. */
    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Destroying the activity keeps its screens from taking the events of later tests.
        if (launched != null) launched.pause().stop().destroy();
        launched = null;
    }

    @Test
    public void onDemandScanShowsProgressThenReportOfEachThreat() throws Exception {
        MainActivity activity = launchWithFiles().get();
        activity.findViewById(R.id.start_scan_button).performClick();
        AppRunner.idleFor(200);
        // Pauses the scan once it reports two issues, so the progress screen can be read while the
        // scan is still going.
        Hold atSecondIssue = new Hold(2);
        BusProvider.bus.register(atSecondIssue);
        try {
            // Delivers the start intent that the button queued to ScanningService.
            runStartedService();
            // The progress screen counts the files and shows the current file and the issues found.
            assertTrue(AppRunner.idleUntil(() -> text(activity, R.id.number_of_issues_found).equals("2"), 10000));
            assertTrue(text(activity, R.id.files_scanned).matches("\\d+ files scanned"));
            assertTrue(text(activity, R.id.current_file).startsWith(AppRunner.storage().getPath()));
        } finally {
            // Released in finally, so the scan can end and unregistering cannot leave a blocked
            // scan behind even when an assertion fails.
            atSecondIssue.release.countDown();
            BusProvider.bus.unregister(atSecondIssue);
        }
        // After release the scan finishes and the report lists each threat, including the one
        // inside the archive.
        assertTrue(reportShows(activity, "File infected: EICAR-Test-File"));
        List<String> texts = AppRunner.screenTexts(activity);
        assertTrue(texts.toString(), texts.contains("2 issues found"));
        assertTrue(texts.contains("Infected file inside an archive"));
    }

    @Test
    public void stopInterruptsAndOpensReportOfWhatWasScanned() throws Exception {
        MainActivity activity = launchWithFiles().get();
        activity.findViewById(R.id.start_scan_button).performClick();
        AppRunner.idleFor(200);
        // Any progress event has at least 0 issues, so the scan is held at its first progress
        // event.
        Hold afterFirstFile = new Hold(0);
        BusProvider.bus.register(afterFirstFile);
        try {
            runStartedService();
            // Waits until the progress screen shows exactly one file scanned.
            assertTrue(AppRunner.idleUntil(() -> text(activity, R.id.files_scanned).startsWith("1 "), 10000));
            activity.findViewById(R.id.stop_scan).performClick();
            AppRunner.idleFor(100);
            // Runs again, so any intent the stop button queued reaches the service.
            runStartedService();
        } finally {
            afterFirstFile.release.countDown();
            BusProvider.bus.unregister(afterFirstFile);
        }
        // The report opens showing only the one file scanned before the stop.
        assertTrue(reportShows(activity, "1 files scanned"));
        // The service's running flag is clear once the report is up.
        assertFalse(ScanningService.scanRunning.get());
    }

    @Test
    public void chosenScanTypeOpensItsPage() throws Exception {
        MainActivity activity = launchWithFiles().get();
        activity.findViewById(R.id.select_scan_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.file_and_folder).performClick();
        AppRunner.idleFor(300);
        // Choosing file and folder moves the pager to its page at index 2.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The scan type label still reads scan on demand.
        assertEquals(activity.getString(R.string.scan_on_demand), text(activity, R.id.current_scan_type_view));
    }

    @Test
    public void customScanScansOnlyTheKeptSelection() throws Exception {
        ActivityController<MainActivity> controller = launchWithFiles();
        MainActivity activity = controller.get();
        openDrawerItem(activity, activity.getString(R.string.file_and_folder_scan));
        RecyclerView list = activity.findViewById(R.id.file_list);
        assertTrue(AppRunner.idleUntil(() -> rowNamed(list, "Device storage") != null, 10000));
        // Opens the device storage folder so its subfolders appear as rows.
        rowNamed(list, "Device storage").findViewById(R.id.file_data).performClick();
        assertTrue(AppRunner.idleUntil(() -> rowNamed(list, "Download") != null, 10000));
        rowNamed(list, "Download").findViewById(R.id.check_box_select).performClick();
        // The selection is saved 500 ms after the last change.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        AppRunner.idleFor(500);
        // The selection is kept: the page shows it again when it comes back.
        controller.pause().stop().restart().start().resume();
        AppRunner.idleFor(500);
        assertTrue(((android.widget.CheckBox) rowNamed(list, "Download").findViewById(R.id.check_box_select)).isChecked());

        // Only Download is scanned: eicar.com and archive.zip give two files and two issues, and
        // Documents/notes.txt is left out.
        activity.findViewById(R.id.scan_button).performClick();
        runScan();
        assertTrue(reportShows(activity, "2 issues found"));
        assertTrue(AppRunner.screenTexts(activity).contains("2 files scanned"));
    }

    @Test
    public void scheduledScanRunsAtItsTimeAndReportOpensFromTheNotification() throws Exception {
        MainActivity activity = launchWithFiles().get();
        activity.findViewById(R.id.select_scan_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.automatic).performClick();
        AppRunner.idleFor(300);
        // The device's clock reads midday whatever the hour of the run, so the chosen time is today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        Calendar at = Calendar.getInstance();
        // Two minutes ahead, still the same day since the local time is about midday.
        at.add(Calendar.MINUTE, 2);
        activity.findViewById(R.id.select_hours).performClick();
        AppRunner.idleFor(200);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Clears every day, then ticks only today and the alarm's day, so the next run falls on
        // the chosen time today.
        for (int id : new int[]{R.id.check_box_monday, R.id.check_box_tuesday, R.id.check_box_wednesday,
                R.id.check_box_thursday, R.id.check_box_friday, R.id.check_box_saturday, R.id.check_box_sunday}) {
            ((android.widget.CheckBox) activity.findViewById(id)).setChecked(false);
        }
        ((android.widget.CheckBox) activity.findViewById(dayBox(Calendar.getInstance()))).setChecked(true);
        ((android.widget.CheckBox) activity.findViewById(dayBox(at))).setChecked(true);
        activity.findViewById(R.id.schedule_scan_button).performClick();
        // Lets the posted work that schedules the alarm run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The alarm is set to a whole minute, so seconds and milliseconds are cleared before
        // comparing.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The exact alarm is set for the chosen time.
        assertTrue(AppRunner.idleUntil(() -> alarmAt(alarms).getTriggerAtMs() / 1000 == at.getTimeInMillis() / 1000, 10000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(alarms);

        // Firing the alarm makes the app start ScanningService with scan_type 0.
        alarms.fireAlarm(alarm);
        AppRunner.idleFor(300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(0, started.getIntExtra("scan_type", -1));
        runScan();
        // Re-armed for the next day.
        assertEquals(at.getTimeInMillis() / 1000 + 24 * 3600, alarmAt(alarms).getTriggerAtMs() / 1000);
        // The results notification has id 0, and its content intent opens the report.
        android.app.Notification result = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(activity.getString(R.string.scheduled_scan_results), shadowOf(result).getContentTitle());
        Intent open = shadowOf(result.contentIntent).getSavedIntent();
        // Hands the notification's intent to the activity as a tap on it would.
        activity.onNewIntent(open);
        assertTrue(reportShows(activity, "2 issues found"));

        // After a reboot the scheduled scan is armed again.
        RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancel(alarm.operation);
        new ransomware.defender.realtime.BootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at.getTimeInMillis() / 1000, alarmAt(alarms).getTriggerAtMs() / 1000);
    }

    @Test
    public void scanShortcutStartsOneScan() throws Exception {
        // Launches with the shortcut's intent as a launcher would send it, and keeps the
        // controller for tearDown.
        MainActivity activity = (launched = AppRunner.launch(shortcutIntent())).get();
        // The result of this wait is not checked here; the next assertion checks the fragment
        // itself.
        AppRunner.idleUntil(() -> current() instanceof ScanProgressFragment, 10000);
        assertTrue(current() instanceof ScanProgressFragment);
        runStartedService();
        assertTrue(AppRunner.idleUntil(() -> current() instanceof ScanReportFragment, 30000));
        // Back on the Start page, no other scan starts.
        activity.onBackPressed();
        AppRunner.idleFor(500);
        // No service start is queued after going back, so the shortcut started a single scan.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    // ---- helpers

    /** Holds the scan, once it has found this many issues, until the test lets it go on. */
    public static class Hold {
        /**
         * Counted down once by the test; until then, each matching progress event blocks.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final int issues;

        Hold(int issues) {
            this.issues = issues;
        }

        @Subscribe
        public void onProgress(ScanProgressEvent event) throws InterruptedException {
            // Blocks on every progress event at or above the threshold, not just the first, until
            // the latch is released.
            if (event.getIssues() >= issues) {
                release.await();
            }
        }
    }

    static ActivityController<MainActivity> launchWithFiles() throws Exception {
        ActivityController<MainActivity> controller = launched = AppRunner.launch(AppRunner.launcherIntent());
        makeFiles();
        // A trial dialog may show at launch; it is dismissed so it does not cover the screens the
        // tests use.
        Dialog trial = ShadowDialog.getLatestDialog();
        if (trial != null && trial.isShowing()) trial.findViewById(R.id.dismiss).performClick();
        return controller;
    }

    static void makeFiles() throws Exception {
        File download = new File(AppRunner.storage(), "Download");
        download.mkdirs();
        Files.write(new File(download, "eicar.com").toPath(), AppRunner.EICAR.getBytes(StandardCharsets.US_ASCII));
        // The archive holds one infected and one clean entry, so it makes a single issue of the
        // kind for a threat inside an archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(download, "archive.zip")))) {
            zip.putNextEntry(new ZipEntry("inner/eicar.txt"));
            zip.write(AppRunner.EICAR.getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("clean".getBytes(StandardCharsets.US_ASCII));
        }
        File documents = new File(AppRunner.storage(), "Documents");
        documents.mkdirs();
        Files.write(new File(documents, "notes.txt").toPath(), "nothing to see".getBytes(StandardCharsets.US_ASCII));
    }

    /** Android hands the service intents the app sent to ScanningService. */
    static void runStartedService() {
        Intent intent;
        // Drains the whole queue of started services; intents for other services are taken off and
        // dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ScanningService.class.getName().equals(intent.getComponent().getClassName())) {
                // Builds the service with the queued intent and runs onStartCommand with flags 0
                // and start id 1.
                Robolectric.buildService(ScanningService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Starts the scan the app asked for and waits, with the clock moving on, until it has finished. */
    static void runScan() {
        AppRunner.idleFor(200);
        // May be null before the first scan; a new finish is detected by the sticky event being a
        // different object.
        Object before = BusProvider.bus.getStickyEvent(ScanFinishedEvent.class);
        runStartedService();
        // At most 30 s of real time, in case the scan never finishes; the caller's assertions then
        // fail.
        long end = System.currentTimeMillis() + 30000;
        while (BusProvider.bus.getStickyEvent(ScanFinishedEvent.class) == before && System.currentTimeMillis() < end) {
            // Moves the device clock 100 ms for every 20 ms of real sleep, so timed work in the
            // app keeps going while the scan thread runs.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            sleep(20);
        }
    }

    /** The intent of the shortcut the launcher activity declares, as a launcher reads it. */
    static Intent shortcutIntent() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, MainActivity.class), android.content.pm.PackageManager.GET_META_DATA);
        // The activity's android.app.shortcuts meta-data names the XML resource that declares its
        // shortcuts.
        android.content.res.XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        while (xml.next() != android.content.res.XmlResourceParser.END_DOCUMENT) {
            // Takes the first intent element found and builds the intent from its action, target
            // package and target class.
            if ("intent".equals(xml.getName())) {
                return new Intent(xml.getAttributeValue(ns, "action"))
                        .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            }
        }
        // Reached when the XML holds no intent element.
        throw new AssertionError("no shortcut declared");
    }

    /** Waits until the report page shows this text: the page reads its report after it opens. */
    static boolean reportShows(MainActivity activity, String text) {
        // Requires the report fragment to be current as well, so the same text on another screen
        // does not count.
        return AppRunner.idleUntil(() -> current() instanceof ScanReportFragment && AppRunner.screenTexts(activity).contains(text), 10000);
    }

    static BaseFragment current() {
        // The fragment at the top of the app's own back stack.
        return BackStack.getInstance().getCurrentFragmentBackStack();
    }

    static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // An empty string when the view is missing, so callers can wait on a screen that has not
        // appeared yet.
        return view == null ? "" : view.getText().toString();
    }

    static void openDrawerItem(MainActivity activity, String title) {
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Builds each menu row from the adapter with no view to reuse, only to read its title.
            View item = menu.getAdapter().getView(i, null, menu);
            TextView label = item.findViewById(R.id.item_title);
            if (label != null && title.contentEquals(label.getText())) {
                // Clicks the item as the list would, then idles for the screen change.
                menu.performItemClick(item, i, menu.getAdapter().getItemId(i));
                AppRunner.idleFor(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static View rowNamed(RecyclerView list, String name) {
        // Lays the list out at a fixed size first, so the rows exist as children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.file_name);
            // The whole file name has to match, not just its start.
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static int dayBox(Calendar day) {
        switch (day.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY: return R.id.check_box_monday;
            case Calendar.TUESDAY: return R.id.check_box_tuesday;
            case Calendar.WEDNESDAY: return R.id.check_box_wednesday;
            case Calendar.THURSDAY: return R.id.check_box_thursday;
            case Calendar.FRIDAY: return R.id.check_box_friday;
            case Calendar.SATURDAY: return R.id.check_box_saturday;
            // Sunday is the default case, so every day value gets a box.
            default: return R.id.check_box_sunday;
        }
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmAt(ShadowAlarmManager alarms) {
        // Picks the first scheduled alarm whose intent targets a class ending in AlarmReceiver,
        // and null when there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("AlarmReceiver")) return alarm;
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
