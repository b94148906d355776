/*
 * Singleton that implements the repository interface with empty method bodies. Each call returns
 * without reading or storing data and without invoking the callback it receives.
 * ApplicationDataRepositoryImplementation holds it as its cache data source.
 */
package ransomware.defender.data;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import ransomware.defender.AVApplication;
import ransomware.defender.model.ApplicationModel;

public class AppsCacheDataSource implements ApplicationDataRepository {
    private static AppsCacheDataSource REPO_INSTANCE = null;
    private static String TAG = AppsCacheDataSource.class.getSimpleName();
    private final Context context;

    private AppsCacheDataSource(Context context) {
        this.context = context;
    }

    /**
     * Created lazily with the application context on the first call; every later call returns that
     * same instance.
     */
    public static AppsCacheDataSource getInstance() {
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new AppsCacheDataSource(AVApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    @Override
    public void getApp(String taskId, LoadedAppCallback callback) {

    }


    @Override
    public void getApps(LoadedAppsCallback callback) {

    }

    @Override
    public void saveApp(@NonNull ApplicationModel task) {

    }



    @Override
    public void deleteAllApps() {

    }

    @Override
    public void getMainStatistics(LoadedAppStatisticsCallback callback) {

    }

}
