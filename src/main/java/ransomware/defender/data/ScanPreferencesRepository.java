/*
 * Declares the settings operations of the app: active protection, app and engine updates,
 * scheduled scan alarms, the file tree chosen for scanning, automatic updates and version checks.
 * Most methods report their outcome through a nested single-method callback interface instead of a
 * return value, while updateApp takes no callback. Result types differ by operation: booleans for
 * protection and engine updates, ints for alarms, tree saves, the automatic update option and
 * versions.
 */
package ransomware.defender.data;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.model.SettingsState;

public interface ScanPreferencesRepository {

    interface SettingsOptionCallback {

        void onSettingsOptionSet(boolean result);
    }

    void setActiveProtection(boolean active, SettingsOptionCallback callback);

    void updateApp();

    /**
     * updateEngine reports through EngineUpdateCallback, declared further down. getEngineState
     * reports a version and a release date through EngineStateCallback.
     */
    void updateEngine(EngineUpdateCallback callback);

    interface AlarmsSetCallback {

        void onAlarmsSet(int result);
    }

    void saveTimeAndSetAlarms(AlarmDataModel model, @NonNull AlarmsSetCallback callback);

    interface GetAlarmInfoCallback {

        void onAlarmInfoLoaded(AlarmDataModel result);
    }

    void getAlarmState(@NonNull GetAlarmInfoCallback callback);

    interface EngineUpdateCallback {

        void onEngineUpdated(boolean result);
    }

    interface EngineStateCallback {

        void onEngineStateLoaded(String version, Date releaseDate);
    }

    void getEngineState(EngineStateCallback callback);

    interface SaveTreeStateCallback {

        void onFileTreeStateSaved(int result);
    }

    void saveSelectedFileTree(FileTreeDataModel treeData, SaveTreeStateCallback callback);

    interface GetTreeStateCallback {

        void onFileTreeStateLoaded(FileTreeDataModel result);
    }

    void getSelectedFileTree(GetTreeStateCallback callback);

    interface GetFilesListCallback {

        void onFileListLoaded(List<FileModel> result);
    }

    void getFiles(FileModel model, GetFilesListCallback callback);

    /**
     * Unlike SettingsOptionCallback, this callback delivers an int, the same type that
     * setAutomaticUpdate takes.
     */
    interface AuOptionCallback {

        void onSettingsOptionSet(int result);
    }

    void setAutomaticUpdate(int result, AuOptionCallback callback);

    interface AppVersionCallback {

        void onAppVersionLoaded(int result);
    }

    /**
     * Both version queries share AppVersionCallback, so each delivers its version as an int
     * through the same method.
     */
    void getLatestAppVersion(AppVersionCallback callback);
    void getInstalledAppVersion(AppVersionCallback callback);

    interface GetSettingsStateCallback {

        void onSettingsOptionsLoaded(SettingsState result);
    }

    void getSettingsState(GetSettingsStateCallback callback);
}
