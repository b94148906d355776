/*
 * Serves the list of installed-app models to callers through an in-memory map keyed by package
 * name. The map sits in front of two sources obtained as singletons. getApps answers from the map
 * when it exists and is not dirty. Otherwise a dirty cache triggers a fetch from AppsDataSource,
 * which refills the map and replaces the contents of AppsCacheDataSource. A clean but empty map is
 * filled from AppsCacheDataSource instead. getMainStatistics reuses getApps and counts the models
 * by mark.
 */
package ransomware.defender.data;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ransomware.defender.AVApplication;
import ransomware.defender.model.AppStatistics;
import ransomware.defender.model.ApplicationModel;

public class ApplicationDataRepositoryImplementation implements ApplicationDataRepository {
    /**
     * Created lazily on the first getInstance call with the application context from
     * AVApplication; later calls return the same object.
     */
    private static ApplicationDataRepositoryImplementation REPO_INSTANCE = null;
    private static String TAG = ApplicationDataRepositoryImplementation.class.getSimpleName();
    private final ApplicationDataRepository mAppsCacheDataSource;
    private final ApplicationDataRepository mAppsDataSource;
    /**
     * Null until the first load. LinkedHashMap keeps the insertion order of the source list in the
     * values handed to callers.
     */
    private Map<String, ApplicationModel> mInMemoryCachedApps;
    Context context;
    /**
     * Starts true, so the first getApps always goes to mAppsDataSource. refreshCache clears it,
     * and because it is public and static, outside code can set it to force a reload.
     */
    public static volatile boolean mCacheIsDirty = true;

    private ApplicationDataRepositoryImplementation(Context context) {
        this.context = context;
        mAppsCacheDataSource = AppsCacheDataSource.getInstance();
        mAppsDataSource = AppsDataSource.getInstance();
    }

    public static ApplicationDataRepositoryImplementation getInstance() {
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new ApplicationDataRepositoryImplementation(AVApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    /**
     * Returns null both for a missing id and for a map that is null or empty, which sends getApp
     * to the cache data source.
     */
    private ApplicationModel getTaskWithId(String id) {
        if (mInMemoryCachedApps == null || mInMemoryCachedApps.isEmpty()) {
            return null;
        } else {
            return mInMemoryCachedApps.get(id);
        }
    }

    /**
     * Order matters here: the map is refilled before the callback runs, because the callback
     * receives a copy of the map's values, not the raw list.
     */
    private void getTasksNew(@NonNull final LoadedAppsCallback callback) {
        Log.e(TAG, "getTasksNew: ");
        mAppsDataSource.getApps(new LoadedAppsCallback() {
            @Override
            public void onAppsLoaded(List<ApplicationModel> tasks) {
                refreshCache(tasks);
                refreshLocalDataSource(tasks);
                callback.onAppsLoaded(new ArrayList<>(mInMemoryCachedApps.values()));
            }
        });
    }

    /**
     * Rebuilds the map from scratch. With duplicate package names, the last model wins but keeps
     * the position of the first.
     */
    private void refreshCache(List<ApplicationModel> tasks) {
        if (mInMemoryCachedApps == null) {
            mInMemoryCachedApps = new LinkedHashMap<>();
        }
        mInMemoryCachedApps.clear();
        for (ApplicationModel applicationModel : tasks) {
            mInMemoryCachedApps.put(applicationModel.getPackageName(), applicationModel);
        }
        mCacheIsDirty = false;
    }

    /**
     * Deletes then reinserts, so the cache data source ends up mirroring exactly the fetched list.
     */
    private void refreshLocalDataSource(List<ApplicationModel> tasks) {

        // 1. Clear cached apps
        mAppsCacheDataSource.deleteAllApps();

        // 2. Insert apps
        for (ApplicationModel task : tasks) {
            mAppsCacheDataSource.saveApp(task);
        }
    }

    @Override
    public void getApp(String taskId, final LoadedAppCallback callback) {

        // The map is keyed by package name, so taskId must be a package name to hit.
        final ApplicationModel cachedTask = getTaskWithId(taskId);

        // Respond immediately with cache if available
        if (cachedTask != null) {
            callback.onAppLoaded(cachedTask);
            return;
        }

        // On a miss the loaded model is added to the map without clearing it or changing the dirty
        // flag.
        mAppsCacheDataSource.getApp(taskId, new LoadedAppCallback() {
            @Override
            public void onAppLoaded(ApplicationModel task) {
                // Do in memory cache update to keep the app UI up to date
                if (mInMemoryCachedApps == null) {
                    mInMemoryCachedApps = new LinkedHashMap<>();
                }
                mInMemoryCachedApps.put(task.getPackageName(), task);
                callback.onAppLoaded(task);
            }
        });
    }


    @Override
    public void getApps(@NonNull final LoadedAppsCallback callback) {
        // Respond immediately with cache if available and not dirty
        if (mInMemoryCachedApps != null && !mCacheIsDirty) {
            // The caller gets a new ArrayList, so changing the list does not alter the map.
            callback.onAppsLoaded(new ArrayList<>(mInMemoryCachedApps.values()));
            return;
        }

        // A clean flag with a null map reaches the else branch and reads from the cache data
        // source.
        if (mCacheIsDirty) {
            // If the cache is dirty we need to fetch new data from the apps data source.
            getTasksNew(callback);
        } else {
            // Query the local cache.
            mAppsCacheDataSource.getApps(new LoadedAppsCallback() {
                @Override
                public void onAppsLoaded(List<ApplicationModel> tasks) {
                    refreshCache(tasks);
                    callback.onAppsLoaded(new ArrayList<>(mInMemoryCachedApps.values()));
                }

            });
        }
    }

    @Override
    public void saveApp(@NonNull ApplicationModel task) {
    }


    @Override
    public void deleteAllApps() {

    }

    @Override
    public void getMainStatistics(final LoadedAppStatisticsCallback callback) {
        // Counts through getApps, so it follows the same cache rules and may trigger a fetch.
        getApps(new LoadedAppsCallback() {
            @Override
            public void onAppsLoaded(List<ApplicationModel> tasks) {
                int notScanned = 0;
                int safe = 0;
                int unsafe = 0;
                int warning = 0;
                int total = 0;

                for (ApplicationModel task : tasks) {
                    // Marks 0 to 3 map to not scanned, safe, unsafe and warning. Any other mark is
                    // counted only in total. Example: marks 0, 1, 1, 5 give total 4, not scanned
                    // 1, safe 2, unsafe 0, warning 0.
                    switch (task.getMark()) {
                        case 0:
                            notScanned++;
                            break;
                        case 1:
                            safe++;
                            break;
                        case 2:
                            unsafe++;
                            break;
                        case 3:
                            warning++;
                            break;
                    }
                    total++;
                }
                AppStatistics statistics = new AppStatistics(total, notScanned, safe, unsafe, warning);
                callback.onStatisticsLoaded(statistics);
            }
        });
    }
}
