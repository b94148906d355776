/*
 * Sets up process-wide state when the app starts and then serves it through static helpers: the
 * app context, the stored activation state, the device id and the engine licence key file. The
 * helpers that touch preferences, files or the alarm read the context field, so they depend on
 * onCreate having run. The stored activation option decides isAppActive, isAppPro and
 * isScanAllowed. The licence key is fetched from the server, written decoded into the db folder
 * and kept as Base64 text in preferences.
 */
package ransomware.defender;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

import io.github.inflationx.viewpump.ViewPump;
import ransomware.defender.alarm.TrialExpiredAlarmReceiver;
import ransomware.defender.cache.AppsChangedReceiver;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.retrofit.Communicator;
import ransomware.defender.utilities.Utilities;

/**
 * The application: holds the app context for the static helpers and the activation state kept in
 * "state_shared_preferences".
 */
public class AVApplication extends Application implements Configuration.Provider {
    private static final String TAG = AVApplication.class.getSimpleName();

    /**
     * Static, so helpers with no context of their own can reach it; it stays null until onCreate
     * runs.
     */
    private static Context context;
    public static Activity currentActivity;
    /**
     * The trial-expired notification is shown once per process.
     */
    public static boolean trialNotificationShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static does not
        // hold on to an activity.
        context = getApplicationContext();
        ViewPump.init(ViewPump.builder().build());
        // Keeps the installed-apps cache current while the process lives.
        IntentFilter appsChangedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appsChangedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        appsChangedFilter.addDataScheme("package");
        // Not exported, so other apps cannot send broadcasts to this receiver.
        ContextCompat.registerReceiver(this, new AppsChangedReceiver(), appsChangedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // WorkManager (UpdateDbJobService) starts on demand with this configuration.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static Context getContext() {
        return context;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Activation, scan schedule and licence key state all share this one private preferences file.
     */
    private static SharedPreferences getStatePreferences() {
        return context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as ACTIVATION_OPTION_NONE, zero days left and zero seconds since the first
     * run.
     */
    public static ActiveOption getActivationOption() {
        SharedPreferences prefs = getStatePreferences();
        ActiveOption option = new ActiveOption(
                prefs.getInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE),
                prefs.getInt("days_left", 0));
        option.setSecondsSinceFirstRun(prefs.getLong("seconds_since_first_run", 0L));
        return option;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so the
     * next getActivationOption already sees the new values.
     */
    public static void saveActivationOption(ActiveOption option) {
        getStatePreferences().edit()
                .putInt("current_active_option", option.getOption())
                .putInt("days_left", option.getDaysLeft())
                .putLong("seconds_since_first_run", option.getSecondsSinceFirstRun())
                .apply();
    }

    /**
     * Trial, activation code or subscription.
     */
    public static boolean isAppActive() {
        // Preferences are read afresh on each call, so the result follows the last
        // saveActivationOption.
        int option = getActivationOption().getOption();
        return option == ActiveOption.ACTIVATION_OPTION_TRIAL || isAppPro();
    }

    /**
     * Activation code or subscription.
     */
    public static boolean isAppPro() {
        int option = getActivationOption().getOption();
        return option == ActiveOption.ACTIVATION_OPTION_CODE
                || option == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION;
    }

    public static boolean isScanAllowed() {
        return isAppActive();
    }

    /**
     * Arms the trial-expired notification (request code 0, the intent TrialExpiredAlarmReceiver's
     * cancelAlarm looks up), or cancels it.
     */
    public static void setTrialExpiredAlarm(boolean set) {
        // Cancelling goes through the receiver, which looks up the same request code and intent
        // that arming uses.
        if (!set) {
            TrialExpiredAlarmReceiver.cancelAlarm(context);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TrialExpiredAlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for this intent and request code, so
        // arming twice replaces the alarm rather than adding one. FLAG_IMMUTABLE is required from
        // Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            // The trigger time is now, so the receiver runs almost at once; set is inexact, and
            // the system may delay it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        }
    }

    public static void saveNextScheduledScan(long nextScanTime) {
        getStatePreferences().edit().putLong("next_scheduled_scan", nextScanTime).apply();
    }

    public static String getAndroidIDFile() {
        return new File(context.getFilesDir(), "android_id").getAbsolutePath();
    }

    /**
     * The id saved in the android id file, else the system's ANDROID_ID, else a generated one.
     */
    public static String getAndroidID() {
        File file = new File(getAndroidIDFile());
        if (file.exists()) {
            try {
                // Trimmed so that trailing whitespace is not part of the id; a blank file falls
                // through as if it were missing.
                String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!saved.isEmpty()) {
                    return saved;
                }
            } catch (IOException e) {
                // A read error falls through to the system id instead of failing.
                Log.e(TAG, "getAndroidID: " + e.getMessage());
            }
        }
        // The system id is returned without being saved, so the file only holds a generated id or
        // one a caller passed to saveAndroidID.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null || androidID.isEmpty()) {
            // Takes the 32 hex digits of a random UUID without dashes and keeps the first 16, the
            // same length as the hex ANDROID_ID.
            androidID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // Saved so that later calls return this id instead of generating a new one.
            saveAndroidID(androidID);
        }
        return androidID;
    }

    public static void saveAndroidID(String androidID) {
        // A null id is ignored, and any saved id stays in place.
        if (androidID == null) {
            return;
        }
        // Opening the stream empties the file, so it holds only the new id; try-with-resources
        // closes it even when the write fails.
        try (FileOutputStream out = new FileOutputStream(getAndroidIDFile())) {
            out.write(androidID.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveAndroidID: " + e.getMessage());
        }
    }

    /**
     * The engine licence key the licence server last handed out, or null.
     */
    public static String getKey() {
        // The Base64 text as the server sent it; it is stored only after it decoded and was
        // written to the key file.
        return getStatePreferences().getString("brarilia_key", null);
    }

    /**
     * The definitions and the engine key live here (Engine.setDbFolder).
     */
    public static File getDbDirectory() {
        File dir = new File(context.getFilesDir(), "antivirus");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getBrariliaKeyFile() {
        // Lies in the folder Engine uses by default for both the definitions and the key.
        return new File(getDbDirectory(), "HBEDV.KEY");
    }

    /**
     * Asks the licence server for the engine key in the background.
     */
    public static void saveBrariliaKey() {
        // Runs on the scan looper thread, so the network request does not block the caller; the
        // boolean result is dropped.
        Utilities.scanLooperThread.postRunnable(AVApplication::saveBrariliaKeyBlocking);
    }

    /**
     * Asks the licence server for the engine key and writes it to the key file. True when a key
     * file is there afterwards; a refusal writes nothing.
     */
    public static boolean saveBrariliaKeyBlocking() {
        File keyFile = getBrariliaKeyFile();
        // Blocks until the licence server answers; a null key means no key was handed out.
        String key = new Communicator(context).requestKey(getAndroidID());
        if (key != null) {
            try (FileOutputStream out = new FileOutputStream(keyFile)) {
                // The stream has already created or emptied the file, so a Base64 decode failure
                // leaves an empty file behind for the catch to delete.
                out.write(android.util.Base64.decode(key, android.util.Base64.DEFAULT));
                // Stored only once the decoded bytes are written.
                getStatePreferences().edit().putString("brarilia_key", key).apply();
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "saveBrariliaKeyBlocking: " + e.getMessage());
                // Deleting the file makes the result false, so the engine never finds a partly
                // written key.
                keyFile.delete();
            }
        }
        // A null key leaves any earlier key file in place, so true can also mean an older key is
        // still there.
        return keyFile.exists();
    }
}
