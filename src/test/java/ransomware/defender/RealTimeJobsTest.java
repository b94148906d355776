/*
 * Exercises real-time protection under Robolectric, where started services and activities are only
 * recorded and not run. The tests read those records with startedService, stoppedService and
 * getNextStartedActivity, then build the service or activity themselves from the recorded intent.
 * setUp resets the app's singletons as a new process would and grants the battery and overlay
 * permissions; seven of the nine tests then start a local licence server and launch MainActivity.
 * Installs go through install(), which registers an APK holding given text and broadcasts
 * PACKAGE_ADDED. The recorded queues are emptied as they are read, so the order of checks within a
 * test matters.
 */
package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ransomware.defender.database.ReportsDatabaseHelper;
import ransomware.defender.dialogs.ActiveProtectionDialog;
import ransomware.defender.model.FileModel;
import ransomware.defender.realtime.AlertDialogActivity;
import ransomware.defender.realtime.AppInstalledService;
import ransomware.defender.scanner.ScanningService;

/**
 * Real-time protection: turned on and off by the user, locked once the trial is over, scanning
 * installed apps and changed files while on, back on after a reboot; the installed-apps cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // newProcess clears the cached singleton instances, the installed-apps cache, sticky bus
        // events and the engine's initialised flag left over from earlier tests in this JVM.
        AppRunner.newProcess();
        app = RuntimeEnvironment.getApplication();
        // What the user grants when turning protection on: no battery optimisation, overlays.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The preferences file where the tests find the protection flag under active_protection.
     */
    private SharedPreferences state() {
        return app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /** The next service the app started of this class, skipping others; null if none. */
    private static Intent startedService(Class<? extends Service> type) {
        // Robolectric keeps started-service intents in a queue. Each intent read here is removed,
        // including those of other classes skipped on the way, so a later call will not see them;
        // the result is null once the queue is empty.
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The same draining search, over the queue of stopped services.
     */
    private static Intent stoppedService(Class<? extends Service> type) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = shadow.getNextStoppedService(); intent != null; intent = shadow.getNextStoppedService()) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The Start page's protection text, checked against the icon beside it. */
    private static String apEnabledText(Activity activity) {
        // Reads the Start page text and asserts that the icon came from icon_apenabled when the
        // text ends in " on" and from icon_disabled otherwise, so text and icon must agree.
        String text = ((TextView) activity.findViewById(R.id.app_enabled_state_text)).getText().toString();
        int icon = shadowOf(((ImageView) activity.findViewById(R.id.app_enabled_state_icon)).getDrawable()).getCreatedFromResId();
        assertEquals(text.endsWith(" on") ? R.drawable.icon_apenabled : R.drawable.icon_disabled, icon);
        return text;
    }

    /**
     * Writes a zip in the cache directory with a single entry, assets/data.txt, holding the
     * content in ASCII, such as EICAR for an app the scan should flag.
     */
    private File apk(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("assets/data.txt"));
            zip.write(content.getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return file;
    }

    /**
     * Registers the package with sourceDir pointing at that APK and sets its installer, for which
     * tests pass null or a package name. It then broadcasts PACKAGE_ADDED as the system would and
     * idles 100 ms so the app's receivers run.
     */
    private void install(String packageName, File apk, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(packageName, installer);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        AppRunner.idleFor(100);
    }

    @Test
    public void startPageTurnsProtectionOnAndOff() throws Exception {
        // Every test that starts the server, except the expired-trial one, shares this data
        // directory.
        AppRunner.startStandIns(new File("target/licence-data"));
        Activity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        assertEquals("Real-time protection off", apEnabledText(activity));
        // Each click toggles protection: on starts AppInstalledService and stores
        // active_protection true; off stops it and stores false.
        activity.findViewById(R.id.app_enabled_button).performClick();
        AppRunner.idleFor(200);
        assertEquals("Real-time protection on", apEnabledText(activity));
        assertTrue(state().getBoolean("active_protection", false));
        assertNotNull(startedService(AppInstalledService.class));
        activity.findViewById(R.id.app_enabled_button).performClick();
        AppRunner.idleFor(200);
        assertEquals("Real-time protection off", apEnabledText(activity));
        assertFalse(state().getBoolean("active_protection", true));
        assertNotNull(stoppedService(AppInstalledService.class));
    }

    @Test
    public void settingsSwitchTurnsProtectionOnAndOff() throws Exception {
        AppRunner.startStandIns(new File("target/licence-data"));
        Activity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        // Settings is found by its title rather than by position; the 500 ms idles let the page
        // and the switch settle.
        AppRunner.openDrawerItem(activity, "Settings");
        AppRunner.idleFor(500);
        SwitchCompat apSwitch = activity.findViewById(R.id.ap_switch);
        assertFalse(apSwitch.isChecked());
        apSwitch.performClick();
        AppRunner.idleFor(500);
        assertTrue(state().getBoolean("active_protection", false));
        assertNotNull(startedService(AppInstalledService.class));
        // Turning it off needs no permission, even one taken back since.
        ShadowSettings.setCanDrawOverlays(false);
        apSwitch.performClick();
        AppRunner.idleFor(500);
        assertFalse(state().getBoolean("active_protection", true));
        assertNotNull(stoppedService(AppInstalledService.class));
    }

    @Test
    public void expiredTrialTurnsProtectionOffAndLocksIt() throws Exception {
        // The expired trial uses its own data directory. The device id set as ANDROID_ID is the
        // key in first-seen.properties. Its first sighting is 31 × 86,400 = 2,678,400 s before
        // now, which the test expects the server to treat as past the trial.
        File data = new File("target/licence-data-expired");
        data.mkdirs();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "expired0device01");
        long firstSeen = System.currentTimeMillis() / 1000 - 31L * 86400;
        try (FileWriter out = new FileWriter(new File(data, "first-seen.properties"))) {
            out.write("expired0device01=" + firstSeen + "\n");
        }
        // active_protection is stored as true before launch, so the test sees the app turn it off.
        // The service must be stopped, and the Start button and Settings switch must end off and
        // disabled.
        state().edit().putBoolean("active_protection", true).commit();
        AppRunner.startStandIns(data);
        Activity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        AppRunner.idleFor(1000);
        assertEquals("Real-time protection off", apEnabledText(activity));
        assertFalse(activity.findViewById(R.id.app_enabled_button).isEnabled());
        assertNotNull(stoppedService(AppInstalledService.class));
        AppRunner.openDrawerItem(activity, "Settings");
        AppRunner.idleFor(500);
        SwitchCompat apSwitch = activity.findViewById(R.id.ap_switch);
        assertFalse(apSwitch.isChecked());
        assertFalse(apSwitch.isEnabled());
    }

    /** The user turns protection on from the Start page and leaves the app; the service runs. */
    private void protectionOn() throws Exception {
        // The server start, launch and click match startPageTurnsProtectionOnAndOff. The recorded
        // AppInstalledService intent is then used to create and start the service, since
        // Robolectric does not run it on its own.
        AppRunner.startStandIns(new File("target/licence-data"));
        ActivityController<MainActivity> main = AppRunner.launch(AppRunner.launcherIntent());
        main.get().findViewById(R.id.app_enabled_button).performClick();
        AppRunner.idleFor(200);
        Robolectric.buildService(AppInstalledService.class, startedService(AppInstalledService.class)).create().startCommand(0, 1);
        // Pausing MainActivity puts the app in the background for the scans that follow.
        main.pause();
    }

    /** Installs an app whose APK holds this content; runs the real-time scan it starts; the alert it opens, or null. */
    private Intent installAndScan(String packageName, String content, String installer) throws Exception {
        // The install is expected to start ScanningService with scan_type 2 and scan_data_type
        // "app"; the test runs it by hand from that intent.
        install(packageName, apk(packageName, content), installer);
        Intent scan = startedService(ScanningService.class);
        assertEquals(2, scan.getIntExtra("scan_type", -1));
        assertEquals("app", scan.getStringExtra("scan_data_type"));
        Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it polls for. The result is null if
        // no activity starts within 5 s, which is how clean and ignored apps are told apart.
        Intent[] alert = new Intent[1];
        AppRunner.idleUntil(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        return alert[0];
    }

    /** Opens the alert as Android would; the dialog it shows. */
    private Dialog openAlert(Intent alert) {
        // The alert must target AlertDialogActivity. Building it runs the activity, which is
        // expected to show an ActiveProtectionDialog titled "Threat detected" within 10 s.
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ActiveProtectionDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Threat detected", ((TextView) dialog.findViewById(R.id.threat_title)).getText().toString());
        return dialog;
    }

    /** Opens the alert and presses one of its buttons. */
    private void answerAlert(Intent alert, int button) {
        openAlert(alert).findViewById(button).performClick();
    }

    @Test
    public void installedAppWithEicarOpensDialogAndUninstallResolvesIt() throws Exception {
        protectionOn();
        Intent alert = installAndScan("com.example.infected", AppRunner.EICAR, null);
        // Delete is expected to count one deleted threat in the report whose id the alert carried,
        // and to hand the package to the system with ACTION_DELETE. That intent is next in the
        // queue because installAndScan already took the alert from it.
        answerAlert(alert, R.id.button_delete);
        long reportId = alert.getLongExtra("report_id", -1);
        assertTrue(AppRunner.idleUntil(() -> ReportsDatabaseHelper.getInstance().getReport(reportId).getThreatsDeleted() == 1, 10000));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.infected", uninstall.getDataString());
    }

    @Test
    public void ignoredAppThreatIsResolvedAndNotReportedAgain() throws Exception {
        protectionOn();
        Intent alert = installAndScan("com.example.ignored", AppRunner.EICAR, "com.android.vending");
        // Ignore counts the threat as ignored in its report; installing the same package with the
        // same content again must then start no alert.
        answerAlert(alert, R.id.button_ignore);
        long reportId = alert.getLongExtra("report_id", -1);
        assertTrue(AppRunner.idleUntil(() -> ReportsDatabaseHelper.getInstance().getReport(reportId).getThreatsIgnored() == 1, 10000));
        // An update of the same app brings the same detection, which the user chose to ignore.
        assertNull(installAndScan("com.example.ignored", AppRunner.EICAR, "com.android.vending"));
    }

    @Test
    public void cleanInstalledAppGivesNoDialog() throws Exception {
        protectionOn();
        // Harmless content: the install is scanned, but no alert starts within 5 s.
        assertNull(installAndScan("com.example.clean", "nothing to see here", "com.android.vending"));
    }

    /** The media scanner as on a device: it answers each path it is asked to scan, a folder with no uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // One callback per path, in order: a directory answers with a null uri, a file
                // with a file uri of its path.
                callback.onScanCompleted(path, new File(path).isDirectory() ? null : Uri.fromFile(new File(path)));
            }
        }
    }

    /** Saves files in shared storage; the real-time scan this starts, as Android hands it on, or null. */
    private Intent saveInSharedStorage(String content, String... names) throws Exception {
        // Each name is a path under shared storage; missing folders are made first.
        for (String name : names) {
            File file = new File(AppRunner.storage(), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        }
        // The media provider tells its observers of the change.
        app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        // The 300 ms let the app react to the change before the started scan is read.
        AppRunner.idleFor(300);
        return startedService(ScanningService.class);
    }

    @Test
    @Config(shadows = AnsweringMediaScanner.class)
    public void eachFileChangeInSharedStorageIsScannedAndTheAlertNamesTheThreat() throws Exception {
        protectionOn();
        // Clean pictures: the shared storage folder is scanned, nothing is found.
        Intent scan = saveInSharedStorage("a picture", "Pictures/a.jpg", "Pictures/b.jpg", "Pictures/c.jpg",
                "Pictures/d.jpg", "Pictures/e.jpg", "Pictures/zz_last.jpg");
        // The six pictures produce a scan whose scan_data is the shared storage root, not any
        // single file.
        assertEquals(AppRunner.storage().getPath(), scan.getStringExtra("scan_data"));
        // get() returns the running service. The test waits until it stops itself, then checks
        // that no alert activity was started.
        ScanningService service = Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1).get();
        assertTrue(AppRunner.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 5000));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Then an infected download in the same process.
        scan = saveInSharedStorage(AppRunner.EICAR, "Download/eicar.com");
        // A second change in the same process must start another scan.
        assertNotNull(scan);
        Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
        Intent[] alert = new Intent[1];
        assertTrue(AppRunner.idleUntil(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        // The alert's second line names the threat by its path, which must end in
        // /Download/eicar.com.
        String named = ((TextView) openAlert(alert[0]).findViewById(R.id.threat_second_line)).getText().toString();
        assertTrue(named, named.endsWith("/Download/eicar.com"));
    }

    @Test
    public void rebootTurnsProtectionBackOn() throws Exception {
        // With the flag saved, BOOT_COMPLETED alone is expected to start AppInstalledService with
        // the startforeground action; no activity is launched.
        state().edit().putBoolean("active_protection", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRunner.idleFor(100);
        Intent service = startedService(AppInstalledService.class);
        assertNotNull(service);
        assertEquals("shieldapps.mobileantivirus.action.startforeground", service.getAction());
    }

    @Test
    public void appsCacheFollowsInstallsAndRemovals() throws Exception {
        // No activity is launched here. The PACKAGE_ADDED broadcast from install() must put an
        // entry whose path ends in added.apk into FileModel.appsCache.
        install("com.example.added", apk("added", "an app"), null);
        assertTrue(FileModel.appsCache.stream().anyMatch(model -> model.getPath().endsWith("added.apk")));
        // Removing the package and broadcasting PACKAGE_REMOVED must drop that entry again.
        shadowOf(app.getPackageManager()).removePackage("com.example.added");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.added")));
        AppRunner.idleFor(100);
        assertFalse(FileModel.appsCache.stream().anyMatch(model -> model.getPath().endsWith("added.apk")));
    }
}
