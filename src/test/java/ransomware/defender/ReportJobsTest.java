/*
 * Drives the report and history screens of MainActivity under Robolectric, reusing ScanJobsTest's
 * setup, launch, file-making and scan helpers. Some tests scan the files ScanJobsTest writes and
 * then resolve the threats from the report by deleting, ignoring or uninstalling them, checking
 * the counts stored through ReportsDatabaseHelper. Others list, open, delete and age out past
 * reports on the history screen, or insert reports straight into the database. The helpers at the
 * end lay RecyclerViews out at a fixed size, so their rows exist as children before a test looks
 * them up or clicks them. setUp and tearDown go through a fresh ScanJobsTest, so the static
 * activity it launched is destroyed after each test.
 */
package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.database.ReportsDatabaseHelper;
import ransomware.defender.dialogs.SdCardDialog;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.scanreport.ScanReportHistoryFragment;

/** The report and history jobs: resolving threats and keeping past scans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobsTest {

    @Before
    public void setUp() throws Exception {
        new ScanJobsTest().setUp();
    }

    @After
    public void tearDown() {
        // Only the static ScanJobsTest.launched is shared, so a new instance is enough to destroy
        // the activity and clear it.
        new ScanJobsTest().tearDown();
    }

    @Test
    public void deletedAndIgnoredThreatsStayResolvedUntilReset() throws Exception {
        // Writes Download/eicar.com, Download/archive.zip (with an infected entry) and
        // Documents/notes.txt, and dismisses any trial dialog.
        MainActivity activity = ScanJobsTest.launchWithFiles().get();
        // The scan reports two threats: the EICAR file and the archive.
        scanOnDemand(activity);
        select(activity, "Download/eicar.com");
        activity.findViewById(R.id.delete_threats).performClick();
        // Deleting happens off the click, so the test waits for the file to be gone from storage
        // rather than for the list.
        assertTrue(AppRunner.idleUntil(() -> !new File(AppRunner.storage(), "Download/eicar.com").exists(), 10000));
        // Lets the threat list refresh after the removal, so the next select sees the current
        // rows.
        AppRunner.idleFor(500);
        select(activity, "Download/archive.zip");
        activity.findViewById(R.id.ignore_threats).performClick();
        // The test takes back_to_main showing as the sign that both threats have been handled.
        assertTrue(AppRunner.idleUntil(() -> activity.findViewById(R.id.back_to_main).getVisibility() == View.VISIBLE, 10000));
        // The last report holds the counts for the scan just resolved: one deleted (eicar.com) and
        // one ignored (archive.zip).
        ReportModel report = ReportsDatabaseHelper.getInstance().getLastReport();
        assertEquals(1, report.getThreatsDeleted());
        assertEquals(1, report.getThreatsIgnored());

        // The ignored archive does not come back in the next scan.
        activity.findViewById(R.id.back_to_main).performClick();
        AppRunner.idleFor(500);
        scanOnDemand(activity);
        // Zero: eicar.com no longer exists and archive.zip is on the ignore list.
        assertEquals(0, ReportsDatabaseHelper.getInstance().getLastReport().getThreatsFound());

        // Settings' reset brings it back.
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.settings));
        // The reset asks for confirmation; the positive button of the latest AlertDialog confirms
        // it.
        activity.findViewById(R.id.reset_ignored).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idleFor(500);
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.home));
        scanOnDemand(activity);
        // One issue: the archive counts again, while the deleted eicar.com stays gone.
        assertTrue(AppRunner.screenTexts(activity).contains("1 issues found"));
    }

    @Test
    public void installedAppThreatOpensUninstallAndCountsIt() throws Exception {
        // Builds a zip whose asset holds the EICAR text, so scanning the app's sourceDir finds a
        // threat inside it.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "carrier.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            zip.write(AppRunner.EICAR.getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.carrier";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Carrier";
        // Registers the package with the shadow package manager, so the installed apps list shows
        // it under its label Carrier.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity activity = ScanJobsTest.launchWithFiles().get();
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.file_and_folder_scan));
        RecyclerView files = activity.findViewById(R.id.file_list);
        // Clicking a row's file_data opens it, here listing the installed apps.
        assertTrue(AppRunner.idleUntil(() -> ScanJobsTest.rowNamed(files, "installed apps") != null, 10000));
        ScanJobsTest.rowNamed(files, "installed apps").findViewById(R.id.file_data).performClick();
        assertTrue(AppRunner.idleUntil(() -> ScanJobsTest.rowNamed(files, "Carrier") != null, 10000));
        ScanJobsTest.rowNamed(files, "Carrier").findViewById(R.id.check_box_select).performClick();
        // The selection is saved 500 ms after the last change, so the clock is moved 600 ms before
        // the scan button reads it.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
        AppRunner.idleFor(500);
        activity.findViewById(R.id.scan_button).performClick();
        ScanJobsTest.runScan();
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.threats_list) > 0, 10000));
        select(activity, "Carrier");
        // For an app threat, delete starts the system uninstall activity rather than removing a
        // file.
        activity.findViewById(R.id.delete_threats).performClick();
        AppRunner.idleFor(500);
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data URI names the package with the package: scheme.
        assertEquals("package:com.example.carrier", uninstall.getDataString());
        // Opening the uninstall screen already counts as one deletion in the report.
        assertEquals(1, ReportsDatabaseHelper.getInstance().getLastReport().getThreatsDeleted());
    }

    @Test
    public void ignoredDroppedApkFileIsRecognised() throws Exception {
        ScanJobsTest.launched = AppRunner.launch(AppRunner.launcherIntent());
        ReportsDatabaseHelper db = ReportsDatabaseHelper.getInstance();
        // Builds a threat for an APK path in Download; only the path and the 30 are given.
        ThreatModel apk = new ThreatModel(null, null, "/storage/emulated/0/Download/bad.apk", null, 30);
        // insertReport returns the new report's id, which ties the threat to that report.
        db.insertThreats(Arrays.asList(apk), db.insertReport(new ReportModel()));
        // Reads the threat back to get the id the database gave it, which updateThreat needs.
        ThreatModel stored = db.getThreatsForReport(db.getLastReport().getId()).get(0);
        db.updateThreat(stored.getId(), ThreatModel.USER_ACTION.IGNORED);
        // A separate object built from the same values is found as ignored, so the match does not
        // depend on the stored row's id.
        assertTrue(db.isIgnored(new ThreatModel(null, null, "/storage/emulated/0/Download/bad.apk", null, 30)));
    }

    @Test
    public void historyListsOpensAndDeletesPastScans() throws Exception {
        MainActivity activity = ScanJobsTest.launchWithFiles().get();
        scanOnDemand(activity);
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.history));
        // One scan makes exactly one row in the history list.
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.reports_list) == 1, 10000));
        View row = firstRow(activity, R.id.reports_list);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The screen texts serve only as the failure message of the next assertion.
        List<String> texts = AppRunner.screenTexts(activity);
        // The issues text begins with 2, the two threats of the scan.
        assertTrue(texts.toString(), ((TextView) row.findViewById(R.id.issues)).getText().toString().startsWith("2"));
        assertFalse(((TextView) row.findViewById(R.id.scan_date)).getText().toString().isEmpty());
        assertFalse(((TextView) row.findViewById(R.id.scan_time)).getText().toString().isEmpty());
        assertFalse(((TextView) row.findViewById(R.id.scan_duration)).getText().toString().isEmpty());

        // Opening a past report shows it in ScanReportHistoryFragment.
        row.findViewById(R.id.clickableArea).performClick();
        assertTrue(AppRunner.idleUntil(() -> ScanJobsTest.current() instanceof ScanReportHistoryFragment, 10000));
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenTexts(activity).contains("File infected: EICAR-Test-File"), 10000));
        // A past report cannot be resolved again: the ignore button is either absent or hidden.
        assertTrue(activity.findViewById(R.id.ignore_threats) == null || !activity.findViewById(R.id.ignore_threats).isShown());
        activity.onBackPressed();
        AppRunner.idleFor(300);
        // Reopening history after going back checks that viewing the report did not remove it.
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.history));
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.reports_list) == 1, 10000));
        // Ticking a row's delete box and then delete_history removes that report from the list.
        firstRow(activity, R.id.reports_list).findViewById(R.id.check_box_delete).performClick();
        activity.findViewById(R.id.delete_history).performClick();
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.reports_list) == 0, 10000));
    }

    @Test
    public void keepForOneDayDeletesOnlyOlderReports() throws Exception {
        MainActivity activity = ScanJobsTest.launchWithFiles().get();
        ReportsDatabaseHelper db = ReportsDatabaseHelper.getInstance();
        // Both reports are created now; their created_at values are rewritten below.
        long yesterday = db.insertReport(new ReportModel());
        long twoDaysAgo = db.insertReport(new ReportModel());
        // created_at is written in UTC as yyyy-MM-dd HH:mm:ss, matching how the database compares
        // it with the present.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 24 × 3600 × 1000 = 86,400,000 ms in a day.
        long day = 24 * 3600 * 1000L;
        db.getWritableDatabase().execSQL("UPDATE reports SET created_at = ? WHERE id = ?",
                new Object[]{utc.format(new Date(System.currentTimeMillis() - day)), yesterday});
        db.getWritableDatabase().execSQL("UPDATE reports SET created_at = ? WHERE id = ?",
                new Object[]{utc.format(new Date(System.currentTimeMillis() - 2 * day - 3600 * 1000L)), twoDaysAgo});
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.history));
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.reports_list) == 2, 10000));
        activity.findViewById(R.id.change_history).performClick();
        AppRunner.idleFor(300);
        // The options dialog's views are found through its window's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RadioButton) dialog.findViewById(R.id.radio_delete_after)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.days_dropdown)).setSelection(0);
        dialog.findViewById(R.id.ok_button).performClick();
        // One row is left: only the report from yesterday is within the limit.
        assertTrue(AppRunner.idleUntil(() -> rowCount(activity, R.id.reports_list) == 1, 10000));
        assertFalse(db.getReport(yesterday).isDeleted());
        // Deletion marks the report as deleted; getReport still returns the row.
        assertTrue(db.getReport(twoDaysAgo).isDeleted());
    }

    @Test
    public void deletingSelectedReportsCountsEachOne() throws Exception {
        ScanJobsTest.launched = AppRunner.launch(AppRunner.launcherIntent());
        ReportsDatabaseHelper db = ReportsDatabaseHelper.getInstance();
        List<ReportModel> reports = Arrays.asList(new ReportModel(), new ReportModel());
        for (ReportModel report : reports) {
            report.setId(db.insertReport(report));
            report.setSelected(true);
        }
        // A one-element array lets the lambda write the count; -1 means the callback has not run
        // yet.
        int[] deleted = {-1};
        new ReportDataRepositoryImplementation(RuntimeEnvironment.getApplication())
                .deleteSelectedItems(reports, count -> deleted[0] = count);
        // The repository reports the count through its callback after the work finishes, so the
        // test waits for it.
        assertTrue(AppRunner.idleUntil(() -> deleted[0] != -1, 5000));
        // Two reports were selected and both count.
        assertEquals(2, deleted[0]);
    }

    @Test
    public void reportsMadeInAnotherLanguageKeepTheirTimeOrder() throws Exception {
        ScanJobsTest.launched = AppRunner.launch(AppRunner.launcherIntent());
        ReportsDatabaseHelper db = ReportsDatabaseHelper.getInstance();
        Locale language = Locale.getDefault();
        long older;
        try {
            // A language whose numbers are written in its own digits.
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            older = db.insertReport(new ReportModel());
        } finally {
            Locale.setDefault(language);
        }
        // created_at keeps whole seconds, so waiting over a second gives the two reports different
        // times.
        Thread.sleep(1100);
        long newer = db.insertReport(new ReportModel());
        // getAllReports lists the newest first, so the report made in the usual locale comes
        // before the older one.
        assertEquals(newer, db.getAllReports().get(0).getId());
        assertEquals(older, db.getAllReports().get(1).getId());
    }

    @Test
    public void historyOptionsStayOpenWhenTheScreenTurns() throws Exception {
        ActivityController<MainActivity> controller = ScanJobsTest.launchWithFiles();
        MainActivity activity = controller.get();
        ScanJobsTest.openDrawerItem(activity, activity.getString(R.string.history));
        activity.findViewById(R.id.change_history).performClick();
        AppRunner.idleFor(300);
        // recreate rebuilds the activity as a screen rotation does.
        controller.recreate();
        AppRunner.idleFor(300);
        // The dialog is found again by its tag in the new activity's fragment manager.
        DialogFragment options = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("HistoryOptionsDialog");
        assertTrue(options.getDialog().isShowing());
        // With nothing chosen, the keep-all option is the one checked.
        assertTrue(((RadioButton) options.getDialog().findViewById(R.id.radio_keep_all)).isChecked());
    }

    @Test
    public void sdCardFolderChosenFromTheDialogStaysGranted() throws Exception {
        MainActivity activity = ScanJobsTest.launchWithFiles().get();
        // Shows the SD card dialog; executePendingTransactions adds its fragment at once so it can
        // be found by tag.
        activity.askForDocumentPermission();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Got it, tapped before the dialog's first layout has started its animation.
        SdCardDialog dialog = (SdCardDialog) activity.getSupportFragmentManager().findFragmentByTag("sdcard_dialog_fragment");
        // Tapping Got it must open the folder picker even before any animation has run.
        dialog.getView().findViewById(R.id.got_it).performClick();
        AppRunner.idleFor(300);
        // The picker was started for a result with ACTION_OPEN_DOCUMENT_TREE.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree URI of the external storage documents provider, of the kind the picker returns
        // for a storage volume.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // Hands the chosen tree back to the activity as the picker's result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // The activity took a persistable grant on exactly that tree.
        List<UriPermission> kept = activity.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, kept.size());
        assertEquals(tree, kept.get(0).getUri());
    }

    // ---- helpers

    private static void scanOnDemand(MainActivity activity) {
        // Starts the on-demand scan, runs it to the end, and waits until the report screen is
        // current with no error message showing.
        activity.findViewById(R.id.start_scan_button).performClick();
        ScanJobsTest.runScan();
        assertTrue(AppRunner.idleUntil(() -> ScanJobsTest.current() instanceof ScanReportFragment
                && activity.findViewById(R.id.error_message).getVisibility() != View.VISIBLE, 10000));
        // Gives the report time to fill its list before callers read it.
        AppRunner.idleFor(300);
    }

    private static void select(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.threats_list);
        // Without a layout pass the RecyclerView has no child rows to search.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the start of the title, so a name such as Download/eicar.com finds its row
            // whatever text follows it.
            if (((TextView) row.findViewById(R.id.threat_title)).getText().toString().startsWith(name)) {
                row.findViewById(R.id.check_box_resolve).performClick();
                return;
            }
        }
        // Fails the test when no row matches, instead of going on with nothing selected.
        throw new AssertionError("no threat " + name);
    }

    private static int rowCount(MainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Returns -1 when the list or its adapter is missing, so a wait for a count of 0 does not
        // pass before the screen exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View firstRow(MainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Lays the list out first, so it has a child at index 0 when it holds any items.
        layout(list);
        return list.getChildAt(0);
    }

    private static void layout(RecyclerView list) {
        // An exact 480 × 2000 pixel size gives the list room to bind the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
