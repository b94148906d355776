/*
 * Drives the app's side drawer end to end under Robolectric against a local licence server holding
 * a new trial. Every test calls launch() to bring up MainActivity and clear the first-visit
 * dialog, then clicks drawer rows by position through AppRunner. The outcome is read back from
 * on-screen texts, the back stack, the latest dialog, shared preferences, WorkManager or the
 * reports database. The activity field is set only by launch(), so texts() and option() need
 * launch() to have run first.
 */
package ransomware.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import ransomware.defender.database.ReportsDatabaseHelper;
import ransomware.defender.dialogs.AboutDialog;
import ransomware.defender.dialogs.ActivationCodeDialog;
import ransomware.defender.dialogs.BuyNowNewDialog;
import ransomware.defender.history.HistoryFragment;
import ransomware.defender.main.MainFragment;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.privacydetailslist.PrivacyDetailsListFragment;
import ransomware.defender.privacylist.PrivacyListFragment;
import ransomware.defender.privacymain.PrivacyMainFragment;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.settings.SettingsFragment;
import ransomware.defender.update.UpdateFragment;

/** The drawer's jobs on a new install (trial) behind the licence-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerJobsTest {
    /**
     * Set by launch() and read by texts() and option(); null until a test has launched.
     */
    private MainActivity activity;

    /**
     * Runs before every test. It stops any earlier licence server, starts a new one on a free port
     * with its data under the app's cache directory, and sets the server address system property
     * to that port.
     */
    @Before
    public void start() throws Exception {
        AppRunner.startStandIns(new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence-data"));
    }

    /**
     * AppRunner.launch grants the storage and notification permissions, starts MainActivity from
     * its launcher intent and idles until MainFragment is current. On a new install the latest
     * dialog is then the trial-started one, which this dismisses.
     */
    private void launch() {
        activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        // The trial-started dialog of the first visit is dismissed as a user does.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        // Lets the dismissal run its course on the main looper before the test clicks anything.
        AppRunner.idleFor(200);
    }

    /**
     * Non-empty texts of visible views in the activity window, followed by those of a showing
     * dialog on top, in view-tree order; the tests only check whether a text is in the list.
     */
    private List<String> texts() {
        return AppRunner.screenTexts(activity);
    }

    /**
     * The most recently shown dialog, whether or not it is still up; callers check isShowing where
     * that matters.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The saved activation option, read from the file and key the tests compare with
     * ActiveOption.ACTIVATION_OPTION_TRIAL; 0 when the key is missing.
     */
    private int option() {
        return activity.getSharedPreferences("state_shared_preferences", 0).getInt("current_active_option", 0);
    }

    @Test
    public void eachDrawerItemOpensItsPageOrDialogAndPagesMarkTheirItem() throws Exception {
        launch();
        ListView list = activity.findViewById(R.id.lst_menu_items);
        // Each row is {drawer position, fragment class expected on top of the back stack, string
        // resource that must be on screen, pager tab expected or -1 to skip that check}. Positions
        // 0 to 2 all land on MainFragment and differ only by tab. Position 0 comes last, so the
        // walk ends on pager tab 1 with start_scan shown.
        Object[][] pages = {
                {1, MainFragment.class, R.string.schedule_scan, 0},
                {2, MainFragment.class, R.string.scan_selected, 2},
                {3, ScanReportFragment.class, R.string.no_data_available, -1},
                {4, HistoryFragment.class, R.string.change_history, -1},
                {5, PrivacyMainFragment.class, R.string.privacy_advisor, -1},
                {6, UpdateFragment.class, R.string.update_definitions_button, -1},
                {7, SettingsFragment.class, R.string.reset_ignore_list, -1},
                {0, MainFragment.class, R.string.start_scan, 1},
        };
        for (Object[] page : pages) {
            int position = (int) page[0];
            // clickMenuItem opens the drawer from the toolbar's image button, scrolls the row into
            // view and clicks it, idling a second after the steps that animate; the extra 300 ms
            // lets the page change settle.
            AppRunner.clickMenuItem(activity, position);
            AppRunner.idleFor(300);
            // The row's title becomes the assertion message, so a failure names the drawer item.
            String item = ((ransomware.defender.drawermenu.UserMenuItem) list.getAdapter().getItem(position)).getData().title;
            assertEquals(item, page[1], BackStack.getInstance().getCurrentFragmentBackStack().getClass());
            assertTrue(item, texts().contains(activity.getString((int) page[2])));
            if ((int) page[3] >= 0) {
                // Only rows with a tab of 0 or more check the pager.
                assertEquals(item, (int) page[3], ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            }
            // Only rows currently laid out are children of the ListView, so the child index is
            // offset by the first visible position. For example, with first visible 3 and position
            // 5, only child 2 may show the marker and every other child must hide it.
            for (int row = 0; row < list.getChildCount(); row++) {
                int marker = list.getChildAt(row).findViewById(R.id.active_item_marker).getVisibility();
                assertEquals(item + " row " + row, row + list.getFirstVisiblePosition() == position, marker == View.VISIBLE);
            }
        }
        // Positions 8 to 10 open dialogs rather than pages; each row gives the dialog class and a
        // text that must appear on screen with it.
        Object[][] dialogs = {
                {8, ActivationCodeDialog.class, activity.getString(R.string.enter_activation_code)},
                {9, BuyNowNewDialog.class, activity.getString(R.string.subscription_period_prompt)},
                {10, AboutDialog.class, activity.getString(R.string.all_rights_reserved)},
        };
        for (Object[] entry : dialogs) {
            AppRunner.clickMenuItem(activity, (int) entry[0]);
            assertEquals(entry[1], dialog().getClass());
            assertTrue(dialog().isShowing());
            assertTrue(texts().contains((String) entry[2]));
            // Dismissing it first means only one dialog is up when the next row is clicked, so the
            // screen texts come from the new one.
            dialog().dismiss();
        }
    }

    @Test
    public void activationCodePastedIntoFirstFieldIsSentAndRefused() throws Exception {
        launch();
        // A five-group code on the clipboard. Pasting it into the first field is expected to
        // spread one group per field, so field 1 ends with the first group and field 5 with the
        // last.
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("code", "ABCDE-12345-FGHIJ-67890-KLMNO"));
        AppRunner.clickMenuItem(activity, 8);
        Dialog codeDialog = dialog();
        ((TextView) codeDialog.findViewById(R.id.code_edit_text_1)).onTextContextMenuItem(android.R.id.paste);
        assertEquals("ABCDE", ((TextView) codeDialog.findViewById(R.id.code_edit_text_1)).getText().toString());
        assertEquals("KLMNO", ((TextView) codeDialog.findViewById(R.id.code_edit_text_5)).getText().toString());

        // The code goes to the licence server, which does not know it; the reply comes back
        // asynchronously, so the test idles up to 10 s until a toast appears.
        codeDialog.findViewById(R.id.button_activate).performClick();
        assertTrue(AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // The toast is the app's unable_to_register_code text, a space and the server's reason. A
        // refused code also closes the dialog and leaves the saved option at trial.
        assertEquals(activity.getString(R.string.unable_to_register_code) + " Code doesn't exists",
                ShadowToast.getTextOfLatestToast());
        assertFalse(codeDialog.isShowing());
        assertEquals(ActiveOption.ACTIVATION_OPTION_TRIAL, option());
    }

    @Test
    public void pastedCodeWithoutFiveGroupsIsNotSpreadAndCannotBeSent() throws Exception {
        launch();
        // Three dashes give only four groups, the last one ten characters long. Such a paste is
        // not split, so field 2 stays empty and the activate button stays disabled.
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("code", "ABCDE-12345-FGHIJ-67890KLMNO"));
        AppRunner.clickMenuItem(activity, 8);
        Dialog codeDialog = dialog();
        ((TextView) codeDialog.findViewById(R.id.code_edit_text_1)).onTextContextMenuItem(android.R.id.paste);
        assertEquals("", ((TextView) codeDialog.findViewById(R.id.code_edit_text_2)).getText().toString());
        assertFalse(codeDialog.findViewById(R.id.button_activate).isEnabled());
        // The X closes the dialog.
        AppRunner.tap(codeDialog.findViewById(R.id.close_button));
        assertFalse(codeDialog.isShowing());
    }

    @Test
    public void subscribingEndsInSubscriptionsNotAvailableAndNothingIsPaid() throws Exception {
        launch();
        // Position 9 opens the buy dialog.
        AppRunner.clickMenuItem(activity, 9);
        Dialog buyDialog = dialog();
        // No plan is chosen until one is tapped, and none looks chosen.
        for (int plan : new int[]{R.id.year_subscription_layout, R.id.month_subscription_layout}) {
            // getCreatedFromResId tells which drawable resource a background was made from, so
            // both plan layouts must still carry the plain subscription_border.
            assertEquals(R.drawable.subscription_border, shadowOf(buyDialog.findViewById(plan).getBackground()).getCreatedFromResId());
        }
        buyDialog.findViewById(R.id.year_subscription_layout).performClick();
        buyDialog.findViewById(R.id.subscribeBtn).performClick();
        // Subscribing puts up an error alert; the wait ends once dialog() returns an object other
        // than the buy dialog, or after 20 s.
        assertTrue(AppRunner.idleUntil(() -> dialog() != buyDialog, 20000));
        // The screen texts serve as the failure message, so a mismatch shows what was actually on
        // screen.
        assertTrue(texts().toString(), texts().contains("Error: " + activity.getString(R.string.no_subscriptions)));
        // The alert's OK, painted white, lies on a dark enough button to be read.
        View ok = ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
        // getCurrent() picks the drawable the button's state list shows now, which must be a
        // ColorDrawable. Color.luminance runs from 0 for black to 1 for white, so below 0.3 counts
        // as dark enough under white text.
        assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) ok.getBackground().getCurrent()).getColor()) < 0.3);
        // Writes target/subscriptions-alert.png for a person to look at; it asserts nothing.
        AppRunner.screenshot(activity, "subscriptions-alert");
        // Neither the static subscribed flag nor the saved option has changed, so nothing was
        // bought.
        assertFalse(MainActivity.mSubscribed);
        assertEquals(ActiveOption.ACTIVATION_OPTION_TRIAL, option());
    }

    @Test
    public void aboutShowsVersionAndTrial() throws Exception {
        launch();
        // Position 10 is About; the expected line is the version label, 1.0, a space and the trial
        // label, all in one text.
        AppRunner.clickMenuItem(activity, 10);
        assertTrue(texts().contains(activity.getString(R.string.version) + "1.0 " + activity.getString(R.string.trial)));
    }

    @Test
    public void languageChoiceBringsTheScreenBackInEnglishWhereNoStringsExist() throws Exception {
        launch();
        AppRunner.clickMenuItem(activity, 7);
        Spinner languages = activity.findViewById(R.id.languages_dropdown);
        // The spinner's listener is set only once the saved settings are on screen; a selection
        // made earlier would reach no listener, so the test waits for it.
        assertTrue(AppRunner.idleUntil(() -> languages.getOnItemSelectedListener() != null, 10000));
        // Item 3 is expected to recreate MainActivity; AVApplication.currentActivity is polled
        // until it points at a different instance.
        languages.setSelection(3);
        AppRunner.idleUntil(() -> AVApplication.currentActivity != null && AVApplication.currentActivity != activity, 10000);
        MainActivity recreated = (MainActivity) AVApplication.currentActivity;
        assertNotEquals(activity, recreated);
        // The new activity's first locale is de. The test still expects the English text for the
        // reset button, as the test's name says no German strings exist, and the spinner to show
        // Deutsch.
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(AppRunner.screenTexts(recreated).contains("Reset ignore list"));
        assertEquals("Deutsch", ((Spinner) recreated.findViewById(R.id.languages_dropdown)).getSelectedItem());
    }

    @Test
    public void automaticUpdateIntervalSchedulesOrCancelsTheUpdateWork() throws Exception {
        launch();
        AppRunner.clickMenuItem(activity, 7);
        Spinner interval = activity.findViewById(R.id.au_dropdown);
        // The screen takes the user's choices once it has put up the saved settings.
        assertTrue(AppRunner.idleUntil(() -> interval.getOnItemSelectedListener() != null, 10000));
        // Opening settings with the saved interval is expected to leave exactly one unfinished
        // db_update job.
        assertTrue(AppRunner.idleUntil(() -> scheduledUpdateWork().size() == 1, 10000));
        // Item 0 is expected to cancel the job. Item 3 then schedules one whose repeat interval is
        // (43200 + 900) s = 44,100 s, i.e. 44,100,000 ms. It is compared as a one-element list, so
        // a second job also fails the check.
        interval.setSelection(0);
        assertTrue(AppRunner.idleUntil(() -> scheduledUpdateWork().isEmpty(), 10000));
        interval.setSelection(3);
        assertTrue(AppRunner.idleUntil(() -> scheduledUpdateWork().stream().map(w -> w.getPeriodicityInfo().getRepeatIntervalMillis())
                .collect(java.util.stream.Collectors.toList()).equals(List.of((43200 + 900) * 1000L)), 10000));
    }

    /**
     * WorkManager's future is read with get(). Only unfinished work counts, so cancelled jobs drop
     * out. Checked exceptions are wrapped in AssertionError so the BooleanSupplier lambdas can
     * call this.
     */
    private List<WorkInfo> scheduledUpdateWork() {
        try {
            return WorkManager.getInstance(activity).getWorkInfosByTag("db_update").get().stream()
                    .filter(w -> !w.getState().isFinished()).collect(java.util.stream.Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void resetIgnoreListAsksThenClearsIgnoredThreats() throws Exception {
        // The threat is stored and ignored before launch, through a helper on the same application
        // context, so the app finds it already in the database.
        ReportsDatabaseHelper db = new ReportsDatabaseHelper(RuntimeEnvironment.getApplication());
        ThreatModel threat = new ThreatModel("Eicar-Test-Signature", "/storage/eicar.com", null, null, 0);
        long report = db.insertReport(new ransomware.defender.model.ReportModel());
        db.insertThreats(Collections.singletonList(threat), report);
        // Setting status 0 on the report's first threat is what makes isIgnored true here, as the
        // next line checks.
        db.updateThreat(db.getThreatsForReport(report).get(0).getId(), 0);
        assertTrue(db.isIgnored(threat));
        launch();
        AppRunner.clickMenuItem(activity, 7);

        // Reset asks first; only the confirmation's positive button clears the ignore list, which
        // the test polls for up to 10 s.
        activity.findViewById(R.id.reset_ignored).performClick();
        assertTrue(texts().contains(activity.getString(R.string.are_you_sure)));
        ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idleUntil(() -> !db.isIgnored(threat), 10000));
    }

    @Test
    public void privacyAdvisorScoresAppsShowsPermissionsAndUninstalls() throws Exception {
        String pkg = "com.example.torch";
        // Torch asks for five permissions that installApp registers as dangerous, plus INTERNET,
        // which it registers as normal.
        installApp(pkg, "Torch", android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.INTERNET);
        launch();
        AppRunner.clickMenuItem(activity, 5);
        // The advisor is expected to count 2 installed apps, one high-risk and one safe; the count
        // may take up to 20 s to show.
        assertTrue(AppRunner.idleUntil(() -> texts().contains("See all 2 installed apps"), 20000));
        assertTrue(texts().contains("1 High\n" + activity.getString(R.string.risk_apps)));
        assertTrue(texts().contains("1 safe apps"));
        AppRunner.screenshot(activity, "privacy-advisor");

        // High risk opens the list with Torch as its only app, and tapping its row opens the
        // details page, which must list READ_SMS.
        activity.findViewById(R.id.high_risk_button).performClick();
        AppRunner.idleUntil(() -> BackStack.getInstance().getCurrentFragmentBackStack() instanceof PrivacyListFragment, 5000);
        RecyclerView apps = activity.findViewById(R.id.apps_list);
        assertTrue(AppRunner.idleUntil(() -> texts().contains("Torch"), 10000));
        assertEquals(1, apps.getAdapter().getItemCount());

        apps.getChildAt(0).performClick();
        assertTrue(AppRunner.idleUntil(() -> BackStack.getInstance().getCurrentFragmentBackStack() instanceof PrivacyDetailsListFragment
                && texts().contains(android.Manifest.permission.READ_SMS), 10000));
        AppRunner.screenshot(activity, "privacy-details");

        // Uninstall is expected to hand the package to the system as an ACTION_DELETE intent with
        // a package: uri, not to remove it itself.
        activity.findViewById(R.id.uninstall_app).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:" + pkg, started.getDataString());
    }

    /** A third-party app with a launcher activity, asking for the given (dangerous) permissions. */
    private static void installApp(String pkg, String label, String... permissions) {
        // Installs the package with its label and requested permissions in the shadow package
        // manager. It then adds a Main activity with a MAIN/LAUNCHER filter, so the package
        // resolves as a launchable app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The system tells the apps that a package was added.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg)));
        // Permission infos are added after the broadcast. Names ending in INTERNET get normal
        // protection and every other name gets dangerous, so Torch carries five dangerous
        // permissions.
        for (String permission : permissions) {
            PermissionInfo permissionInfo = new PermissionInfo();
            permissionInfo.name = permission;
            permissionInfo.protectionLevel = permission.endsWith("INTERNET")
                    ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
            pm.addPermissionInfo(permissionInfo);
        }
    }
}
