/*
 * Reads and stores the app's alarm, protection, scan-behavior and update settings, mostly in the
 * private "state_shared_preferences" store, and schedules work from them. Most public methods post
 * their work to Utilities.uiLooperThread, and the file tree save uses Utilities.scanLooperThread;
 * each then hands its result to the caller's callback through Utilities.runOnUiThread. Saving the
 * alarm time goes through setScheduledScanAlarms, which arms one AlarmManager broadcast to
 * AlarmReceiver. Changing the update interval goes through setScheduledUpdateAlarms, which
 * replaces a tagged WorkManager job. Engine state and updates go through the Engine singleton, and
 * app version checks go through PackageManager and the Play in-app update API.
 */
package ransomware.defender.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.AVApplication;
import ransomware.defender.Constants;
import ransomware.defender.alarm.AlarmReceiver;
import ransomware.defender.alarm.UpdateDbJobService;
import ransomware.defender.database.ScanPreferencesDatabaseHelper;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.model.SettingsState;
import ransomware.defender.realtime.AppInstalledService;
import ransomware.defender.utilities.Utilities;

public class ScanPreferencesRepositoryImplementation implements ScanPreferencesRepository {

    /**
     * Created by getInstance on its first call and returned on every later call.
     */
    private static ScanPreferencesRepositoryImplementation REPO_INSTANCE = null;
    private static final String TAG = ScanPreferencesRepositoryImplementation.class.getSimpleName();
    private final Context context;

    /**
     * Holds the last periodic database-update request built by setScheduledUpdateAlarms; each new
     * nonzero interval code overwrites it.
     */
    private PeriodicWorkRequest workRequestToServer;
    private String uniqueWorkName = "workManagerTask";

    private ScanPreferencesRepositoryImplementation(Context context) {
        this.context = context;
    }

    /**
     * Package-private so that ScanBehaviorSaver can open the same preferences store through this
     * repository.
     */
    Context getContext() {
        return context;
    }

    /**
     * Builds the instance from AVApplication's context on the first call, so that context must
     * already be available when this is first called.
     */
    public static ScanPreferencesRepositoryImplementation getInstance() {
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new ScanPreferencesRepositoryImplementation(AVApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");

        return REPO_INSTANCE;
    }

    /**
     * Reads the saved scan schedule. When nothing has been stored yet, it falls back to 10:00:00
     * with period 0, and only Monday and Friday are selected.
     */
    @Override
    public void getAlarmState(@NonNull GetAlarmInfoCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences stateSharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

                AlarmDataModel model = new AlarmDataModel();
                model.setHours(stateSharedPreferences.getInt("hours", 10));
                model.setMinutes(stateSharedPreferences.getInt("minutes", 0));
                model.setSeconds(stateSharedPreferences.getInt("seconds", 0));
                // The period is the Calendar AM_PM value that setScheduledScanAlarms applies, so 0
                // means AM and 1 means PM.
                model.setPeriod(stateSharedPreferences.getInt("period", 0));

                // Days are collected as Calendar day constants. The true defaults for Monday and
                // Friday only matter while those keys are absent, because saveTimeAndSetAlarms
                // writes all seven keys.
                HashSet<Integer> days = new HashSet<Integer>();
                if (stateSharedPreferences.getBoolean("monday", true)) {
                    days.add(Calendar.MONDAY);
                }
                if (stateSharedPreferences.getBoolean("tuesday", false)) {
                    days.add(Calendar.TUESDAY);
                }
                if (stateSharedPreferences.getBoolean("wednesday", false)) {
                    days.add(Calendar.WEDNESDAY);
                }
                if (stateSharedPreferences.getBoolean("thursday", false)) {
                    days.add(Calendar.THURSDAY);
                }
                if (stateSharedPreferences.getBoolean("friday", true)) {
                    days.add(Calendar.FRIDAY);
                }
                if (stateSharedPreferences.getBoolean("saturday", false)) {
                    days.add(Calendar.SATURDAY);
                }
                if (stateSharedPreferences.getBoolean("sunday", false)) {
                    days.add(Calendar.SUNDAY);
                }
                model.setDays(days);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlarmInfoLoaded(model);
                    }
                });
            }
        });
    }

    /**
     * Initializes the engine when it reports zero definitions, so the first call loads definitions
     * before the version and build date are read for the callback.
     */
    @Override
    public void getEngineState(EngineStateCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (Engine.getInstance().getDefinitionsCount() == 0) {
                    Engine.getInstance().initialize(AVApplication.getContext());
                }
                final String version = Engine.getInstance().getVersion();
                final Date lastUpdate = Engine.getInstance().getBuildDate();
                Log.e(TAG, "get engine state: " + version + lastUpdate + " " + Engine.getInstance().getDefinitionsCount());
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEngineStateLoaded(version, lastUpdate);
                    }
                });
            }
        });
    }

    /**
     * Asks FileModel for the children of the given model and passes that list to the callback
     * unchanged.
     */
    @Override
    public void getFiles(@NonNull FileModel fileModel, GetFilesListCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<FileModel> fileList = FileModel.getChildrenFileModels(AVApplication.getContext(), fileModel);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileListLoaded(fileList);
                    }
                });
            }
        });
    }

    /**
     * Reports the installed versionCode. If the package lookup throws, it reports 0 instead.
     */
    @Override
    public void getInstalledAppVersion(AppVersionCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                int versionCode = 0;

                try {
                    versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                final int finalVersion = versionCode;
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppVersionLoaded(finalVersion);
                    }
                });
            }
        });
    }

    @Override
    public void getLatestAppVersion(AppVersionCallback callback) {
        // The Play update query is started from a single-thread executor that ends once it has
        // run. A failed query reports the installed version, as an answer with no update does; a
        // thrown exception produces no callback at all.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AtomicReference<String> latestVersion = new AtomicReference<String>("");
                int currentVersion = 0;
                try {
                    currentVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;

                    Log.e(TAG, "currentVersion: " + currentVersion);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // Copied into an effectively final local so the listeners below can capture
                    // it.
                    int finalCurrentVersion = currentVersion;
                    AppUpdateManagerFactory.create(context).getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            try {

                                int latestVersion = appUpdateInfo.availableVersionCode();
                                Log.e(TAG, "latestVersion: " + latestVersion);

                                // An update is reported only when Play says one is available and
                                // its code is above the installed one. With 40 installed and 42
                                // available the result is 42; an answer of 40, or no update, gives
                                // 40.
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && finalCurrentVersion < latestVersion) {
                                    Log.e(TAG, "update required: " + latestVersion);

                                    callback.onAppVersionLoaded(latestVersion);
                                } else {
                                    callback.onAppVersionLoaded(finalCurrentVersion);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(e -> callback.onAppVersionLoaded(finalCurrentVersion));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Rebuilds the saved browsing stack and the selected files. When no stack is stored, the tree
     * starts from a fresh stack that holds only the root model.
     */
    @Override
    public void getSelectedFileTree(GetTreeStateCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ScanPreferencesDatabaseHelper scanPreferencesDatabaseHelper = ScanPreferencesDatabaseHelper.getInstance(AVApplication.getContext());
                Stack<FileModel> modelStack = new Stack<>();
                if (scanPreferencesDatabaseHelper.getStack().size() > 0) {
                    modelStack = scanPreferencesDatabaseHelper.getStack();
                } else {
                    modelStack.push(FileModel.getRootModel(context));
                }
                List<FileModel> selectedModels = scanPreferencesDatabaseHelper.getSelectedFiles();
                FileTreeDataModel fileTreeDataModel = new FileTreeDataModel(modelStack, selectedModels);

                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileTreeStateLoaded(fileTreeDataModel);
                    }
                });

            }
        });
    }

    /**
     * Loads three settings with these defaults: scan behavior off, active protection off, and
     * automatic update code 4, which setScheduledUpdateAlarms maps to a daily interval.
     */
    @Override
    public void getSettingsState(GetSettingsStateCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences stateSharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

                boolean mode = stateSharedPreferences.getBoolean("scan_behavior", false);
                boolean activeProtection = stateSharedPreferences.getBoolean("active_protection", false);
                int automaticUpdate = stateSharedPreferences.getInt("automatic_update", 4);

                SettingsState settingsState = new SettingsState(mode, activeProtection, automaticUpdate);

                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSettingsOptionsLoaded(settingsState);
                    }
                });
            }
        });
    }

    /**
     * Replaces the persisted tree rather than adding to it. All stored rows are deleted first, so
     * the stack and selection written afterwards form the whole saved state.
     */
    @Override
    public void saveSelectedFileTree(FileTreeDataModel savedTree, SaveTreeStateCallback callback) {
        Utilities.scanLooperThread.deleteAndPostRunnable(new Runnable() {
            @Override
            public void run() {
                ScanPreferencesDatabaseHelper scanPreferencesDatabaseHelper = ScanPreferencesDatabaseHelper.getInstance(AVApplication.getContext());
                scanPreferencesDatabaseHelper.deleteAll();
                scanPreferencesDatabaseHelper.insertStack(savedTree.getModelStack());
                final long numberOfSelectedFiles = scanPreferencesDatabaseHelper.insertSelectedFile(savedTree.getSelectedModels());

                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The insert count comes back as a long and is narrowed to int for the
                        // callback.
                        callback.onFileTreeStateSaved((int) numberOfSelectedFiles);
                    }
                });
            }
        }, 500);
    }

    /**
     * Writes the schedule, arms the next alarm, and then reports how many weekdays are selected;
     * Monday plus Friday gives 2.
     */
    @Override
    public void saveTimeAndSetAlarms(AlarmDataModel model, @NonNull AlarmsSetCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences stateSharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = stateSharedPreferences.edit();
                editor.putInt("hours", model.getHours());
                editor.putInt("minutes", model.getMinutes());
                editor.putInt("seconds", model.getSeconds());
                editor.putInt("period", model.getPeriod());
                // Every weekday key is written, and a day missing from the set is stored as false,
                // so an earlier selection never lingers.
                editor.putBoolean("monday", model.getDays().contains(Calendar.MONDAY));
                editor.putBoolean("tuesday", model.getDays().contains(Calendar.TUESDAY));
                editor.putBoolean("wednesday", model.getDays().contains(Calendar.WEDNESDAY));
                editor.putBoolean("thursday", model.getDays().contains(Calendar.THURSDAY));
                editor.putBoolean("friday", model.getDays().contains(Calendar.FRIDAY));
                editor.putBoolean("saturday", model.getDays().contains(Calendar.SATURDAY));
                editor.putBoolean("sunday", model.getDays().contains(Calendar.SUNDAY));
                // commit writes synchronously, so the values are stored before the alarm is armed
                // below.
                editor.commit();

                setScheduledScanAlarms(model);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlarmsSet(model.getDays().size());
                    }
                });
            }
        });
    }

    /**
     * Stores the flag, starts or stops AppInstalledService to match it, and echoes the flag back
     * to the callback.
     */
    @Override
    public void setActiveProtection(boolean enabled, SettingsOptionCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences stateSharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = stateSharedPreferences.edit();
                editor.putBoolean("active_protection", enabled);
                editor.apply();

                if (!enabled) {
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.stopService(intent);
                } else {
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.startService(intent);
                }

                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSettingsOptionSet(enabled);
                    }
                });
            }
        });
    }

    /**
     * Stores the interval code and reschedules the update job straight away, so the stored code
     * and the WorkManager job stay in step.
     */
    @Override
    public void setAutomaticUpdate(int value, AuOptionCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences stateSharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = stateSharedPreferences.edit();
                editor.putInt("automatic_update", value);
                editor.apply();

                setScheduledUpdateAlarms(value);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSettingsOptionSet(value);
                    }
                });
            }
        });
    }

    /**
     * Arms a single exact wake-up broadcast to AlarmReceiver at the next occurrence of the model's
     * time of day. The model's day set is not read here.
     */
    public void setScheduledScanAlarms(AlarmDataModel model) {

        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field, so it only means something together with AM_PM: hours 10 with
        // period 1 gives 22:00. Milliseconds keep the value of the current time.
        calendar.set(Calendar.AM_PM, model.getPeriod());
        calendar.set(Calendar.HOUR, model.getHours());
        calendar.set(Calendar.MINUTE, model.getMinutes());
        calendar.set(Calendar.SECOND, model.getSeconds());

        Log.e(TAG, "setScheduledScanAlarms - calendar: " + calendar);

        long now = Calendar.getInstance().getTimeInMillis();
        long timeDiff = (calendar.getTimeInMillis() - now);
        // A time that has already passed today moves to tomorrow. At 14:00, a 10:00 AM target
        // gives minus 4 hours, and adding INTERVAL_DAY makes 20 hours. A difference of exactly 0
        // also moves ahead one day.
        if (timeDiff <= 0) {
            timeDiff = timeDiff + AlarmManager.INTERVAL_DAY;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        // The fixed request code 12345 and the same intent yield the same PendingIntent each time.
        // Arming again therefore replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 on, exact alarms need the app to be allowed to schedule them. Without
        // that permission, no alarm is set on this path.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {

                Log.e(TAG, "SDK > 31, alarmMgrsetExactAndAllowWhileIdle");

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + timeDiff, pendingIntent);
            } else {
                Log.e(TAG, "SDK > 31, can't make request");
            }

        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + timeDiff, pendingIntent);
        }

        // This flag is written after whichever of the branches above ran.
        SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("new_alarm_scheduled", true);
        editor.apply();
    }

    /**
     * Maps the interval code to seconds: 1 is 3 hours, 2 is 6, 3 is 12, 4 is 24 and 5 is 48. Code
     * 0 cancels the update job instead.
     */
    public void setScheduledUpdateAlarms(int period) {

        int seconds = 0;
        switch (period) {
            case 3:
                seconds = 43200;
                break;
            case 4:
                seconds = 86400;
                break;
            case 5:
                seconds = 172800;
                break;
            case 2:
                seconds = 21600;
                break;
            case 1:
                seconds = 10800;
                break;
        }
        if (period != 0) {
            // drop the previously scheduled update job so only the new period stays active
            WorkManager.getInstance(AVApplication.getContext()).cancelAllWorkByTag("db_update");

            // Adds 900 seconds, which is 15 minutes and WorkManager's minimum period. Code 4 thus
            // repeats every 87300 seconds, and a nonzero code outside 1 to 5 keeps 0 seconds and
            // still gets a valid 900-second period.
            workRequestToServer = new PeriodicWorkRequest.Builder(UpdateDbJobService.class, seconds + 900, TimeUnit.SECONDS)
                    .addTag("db_update")
                    .build();

            WorkManager.getInstance(AVApplication.getContext()).enqueue(workRequestToServer);
            Log.e(TAG, "setScheduledUpdateAlarms: job scheduled " + seconds);
        } else {
            Log.e(TAG, "setScheduledUpdateAlarms: cancel");

            WorkManager.getInstance(AVApplication.getContext()).cancelAllWorkByTag("db_update");
        }
    }

    /**
     * Opens the store listing. Starting an activity from a context that is not an Activity
     * requires FLAG_ACTIVITY_NEW_TASK, and the context held here comes from AVApplication.
     */
    @Override
    public void updateApp() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.DEFAULTS.GOOGLE_PLAY_LINK));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads an engine update. Only a successful download, signalled by a null exception,
     * re-initializes the engine; the callback gets true on success and false on any error.
     */
    @Override
    public void updateEngine(EngineUpdateCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                Engine.getInstance().update(new IDownloadProgressReceiver() {
                    @Override
                    public void onCompleted(Exception e) {
                        if (e == null) {
                            Engine.getInstance().initialize(AVApplication.getContext());
                        }
                        Utilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (e == null) {
                                    callback.onEngineUpdated(true);
                                } else {
                                    callback.onEngineUpdated(false);
                                }

                            }
                        });
                    }
                });
            }
        });
    }
}
