/*
 * Contract shared by the app repository and its data sources. Each read delivers its result
 * through one of the three nested callback interfaces instead of returning it, while saveApp and
 * deleteAllApps are plain void writes.
 */
package ransomware.defender.data;

import androidx.annotation.NonNull;

import java.util.List;

import ransomware.defender.model.AppStatistics;
import ransomware.defender.model.ApplicationModel;

public interface ApplicationDataRepository {


    interface LoadedAppsCallback {

        void onAppsLoaded(List<ApplicationModel> tasks);

    }


    interface LoadedAppCallback {

        void onAppLoaded(ApplicationModel task);

    }

    interface LoadedAppStatisticsCallback {

        void onStatisticsLoaded(AppStatistics task);

    }

    void getApps(LoadedAppsCallback callback);
    void getApp(String taskId, LoadedAppCallback callback);
    void saveApp(@NonNull ApplicationModel task);
    void deleteAllApps();
    void getMainStatistics(LoadedAppStatisticsCallback callback);


}
