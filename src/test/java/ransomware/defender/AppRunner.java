package ransomware.defender;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import licenceserver.LicenceServer;
import ransomware.defender.main.MainFragment;

/**
 * Runs the app as Android would under Robolectric: the licence-server stand-in first, the
 * permissions a user grants, then MainActivity from its launcher intent.
 */
public final class AppRunner {
    /** The EICAR anti-virus test file, which the shipped definitions detect. */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD" + "-ANTIVIRUS-TEST-FILE!$H+H*";

    private AppRunner() {
    }

    /** Starts the licence-server stand-in on a free port and points the app at it. */
    public static void startStandIns(File dataDir) throws Exception {
        LicenceServer.stop();
        int port = LicenceServer.start(0, dataDir);
        System.setProperty("ransomware.defender.server", "http://127.0.0.1:" + port + "/");
    }

    /** The device's shared storage, where the app's file scans look. */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** A test starts the app as a new process would: singletons an earlier test made are dropped. */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{BackStack.class, ransomware.defender.database.ReportsDatabaseHelper.class,
                ransomware.defender.database.ScanPreferencesDatabaseHelper.class,
                ransomware.defender.data.ScanPreferencesRepositoryImplementation.class,
                ransomware.defender.data.ScanRepositoryImplementation.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ransomware.defender.model.FileModel.appsCache = null;
        BusProvider.bus.removeAllStickyEvents();
        // The engine is set up again for the new application (the scanner SDK itself stays set up).
        java.lang.reflect.Field engineStarted = ransomware.avengine.Engine.class.getDeclaredField("initialized");
        engineStarted.setAccessible(true);
        engineStarted.setBoolean(ransomware.avengine.Engine.getInstance(), false);
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("storage").toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Launches MainActivity and waits until initialisation has put up the main screen. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleUntil(() -> BackStack.getInstance().getCurrentFragmentBackStack() instanceof MainFragment, 30000);
        return controller;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Runs the main looper, while the app's own threads work, until the condition holds. The
     * device's clock moves on with the time waited, so delayed work and animations run.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /**
     * Opens the drawer with the toolbar's menu button and clicks the row at that position, as a
     * user does; the animations are run to their end.
     */
    public static void clickMenuItem(MainActivity activity, int position) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.lst_menu_items);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The texts the screen shows: the activity's, then those of the dialog on top, if any. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the middle of the view as a finger does: the touch goes to what lies there in its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /** Saves what the screen shows (and the dialog on top, drawn over it) as a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks the drawer menu item with this title, as a user picks it from the side menu. */
    public static void openDrawerItem(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.lst_menu_items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) item.findViewById(R.id.item_title)).getText().toString())) {
                clickMenuItem((MainActivity) activity, i);
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }
}
