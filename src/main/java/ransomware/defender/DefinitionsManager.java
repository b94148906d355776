/*
 * Runs a one-at-a-time update of the Brarilia definitions. A storage-manager permission check and
 * a static in-progress flag come first, then the work is posted to the looper thread. There the
 * key file is prepared, the engine is pointed at the database folder and initialized, and an
 * update starts whose completion listener clears the flag, records success in shared preferences
 * and reports back. Every outcome reaches the caller through the callback on the UI thread, and
 * each failure path after the flag is taken clears it again.
 */
package ransomware.defender;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.utilities.Utilities;

/**
 * DefinitionsManager — downloads Brarilia virus definitions on demand.
 *
 * The work is posted to {@link Utilities#uiLooperThread}; when finished,
 * {@link DefinitionsCallback#onDefinitionsReady()} or
 * {@link DefinitionsCallback#onDefinitionsUnavailable(String)} is
 * executed on the UI main-thread.
 */
public class DefinitionsManager {

    private static final String TAG = "DefinitionsManager";

    // Prevent multiple concurrent downloads
    private static final AtomicBoolean isDownloadInProgress = new AtomicBoolean(false);

    /**
     * Both methods are only invoked through Utilities.runOnUiThread, so implementations run on the
     * UI thread.
     */
    public interface DefinitionsCallback {
        void onDefinitionsReady();

        void onDefinitionsUnavailable(String reason);
    }

    /**
     * Ensures the Brarilia engine & definitions are initialised.
     * Must be called AFTER all required permissions are granted.
     */
    public static void downloadIfNeeded(Context context, DefinitionsCallback callback) {
        // The application context is used by the posted work and the completion listener, so they
        // don't hold the caller's context, such as an Activity.
        final Context appContext = context.getApplicationContext();

        // ⛔️ 1. Check if has permissions required for the Update (especially
        // MANAGE_EXTERNAL_STORAGE on Android 11+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Log.w(TAG, "downloadIfNeeded: MANAGE_EXTERNAL_STORAGE not granted → skip");

                if (callback != null) {
                    Utilities.runOnUiThread(
                            () -> callback.onDefinitionsUnavailable("MANAGE_EXTERNAL_STORAGE not granted"));
                }
                return;
            }
        }

        // ⛔️ 2. Prevent multiple downloads from starting at the same time.
        if (!isDownloadInProgress.compareAndSet(false, true)) {
            Log.i(TAG, "downloadIfNeeded: download already in progress → skip");

            if (callback != null) {
                Utilities.runOnUiThread(
                        () -> callback.onDefinitionsUnavailable("Download already in progress"));
            }
            return;
        }

        Log.i(TAG, "downloadIfNeeded: all permissions OK → preparing Brarilia key + engine update");

        // ▶️ 3. From here: prepare the key + engine + definitions
        // on the looper thread.
        Utilities.uiLooperThread.postRunnable(() -> {
            try {
                // 3️⃣ Prepare HBEDV.KEY (Brarilia engine license key)
                boolean keyOk = AVApplication.saveBrariliaKeyBlocking();
                if (!keyOk) {
                    isDownloadInProgress.set(false);
                    Log.e(TAG, "downloadIfNeeded: HBEDV.KEY not ready → abort update");
                    Utilities.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onDefinitionsUnavailable("Brarilia key download failed");
                        }
                    });
                    return;
                }

                File key = AVApplication.getBrariliaKeyFile();
                Log.i(TAG, "downloadIfNeeded: HBEDV.KEY ready, path=" + key.getAbsolutePath()
                        + ", exists=" + key.exists() + ", size=" + key.length());

                // 4️⃣ From here we start working with the Brarilia Engine
                Engine.errorLicenseKey = false;
                Engine engine = Engine.getInstance();

                // Setting dell'engine (cartelle di lavoro)
                engine.setDbFolder(AVApplication.getDbDirectory());

                boolean ok = engine.initialize(appContext);
                Log.i(TAG, "Engine.initialize() result: " + ok);

                if (!ok) {
                    isDownloadInProgress.set(false);
                    Log.e(TAG, "downloadIfNeeded: Engine initialization failed");
                    Utilities.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onDefinitionsUnavailable("Engine initialization failed");
                        }
                    });
                    return;
                }

                // The outcome is reported through this listener, not through the return value,
                // which is only logged below.
                boolean updated = engine.update(new IDownloadProgressReceiver() {
                    @Override
                    public void onCompleted(Exception error) {
                        // 7️⃣update FINISHED → we can reset the "downloading" status.
                        isDownloadInProgress.set(false);

                        if (error != null) {
                            Log.e(TAG, "Definitions update FAILED: " + error.getMessage(), error);
                            Utilities.runOnUiThread(() -> {
                                if (callback != null) {
                                    callback.onDefinitionsUnavailable("Update failed: " + error.getMessage());
                                }
                            });
                            return;
                        }

                        Log.i(TAG, "Definitions update completed successfully");

                        // Save last update time
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            String iso = sdf.format(new Date());
                            // A failure while recording success is only logged; the caller is
                            // still told the definitions are ready.
                            recordDefinitionsDownloaded(appContext);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to save update time", e);
                        }

                        Utilities.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.onDefinitionsReady();
                            }
                        });
                    }
                });

                Log.i(TAG, "downloadIfNeeded: engine.update() returned: " + updated);
            } catch (Exception e) {
                isDownloadInProgress.set(false);
                Log.e(TAG, "downloadIfNeeded: unexpected error", e);
                Utilities.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onDefinitionsUnavailable("Unexpected error: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Returns the live flag object, not a copy, so package code reads and can change the same
     * state.
     */
    static AtomicBoolean getDownloadInProgress() {
        return isDownloadInProgress;
    }

    /**
     * Package-visible entry point to the private writer below, called after a successful update.
     */
    static void recordDefinitionsDownloaded(Context context) {
        markDefinitionsDownloaded(context);
    }

    private static void markDefinitionsDownloaded(Context context) {
        // Sets definitions_downloaded_ok to true in the private state_shared_preferences file;
        // apply() saves in the background, so the write may not yet be on disk when the ready
        // callback runs.
        SharedPreferences sp = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        sp.edit().putBoolean("definitions_downloaded_ok", true).apply();
    }

}
