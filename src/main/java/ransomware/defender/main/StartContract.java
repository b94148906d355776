/*
 * Declares the two sides of the start screen's exchange. View receives progress, file lists and
 * result callbacks. UserActionsListener carries the user's requests for files, saved alarm
 * options, the selected file tree, setting alarms and engine updates. ScheduledScanFragment uses
 * getSavedAlarmOptions, savedAlarmOptionsCallback and setAlarmsSet.
 */
package ransomware.defender.main;

import java.util.List;

import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;

public class StartContract {
    interface View {

        void showProgress();

        void hideProgress();

        void showFiles(List<FileModel> files);

        void savedFileTreeCallback(int result);

        void loadedFileTreeCallback(FileTreeDataModel fileTreeDataModel);

        void savedAlarmOptionsCallback(AlarmDataModel alarmDataModel);

        void alarmsSetCallback(int result);


        void showUpdateProgress();
        void hideUpdateProgress();
    }

    interface UserActionsListener {
        void getFiles(FileModel parent);

        void getSavedAlarmOptions();

        void getSelectedFileTree();

        void setAlarmsSet(AlarmDataModel alarm);

        void setSelectedFileTree(FileTreeDataModel model);

        void updateEngine();
    }
}
