/*
 * Defines the two sides of the main pager. UserActionsListener is what pages call on their host to
 * load files, alarms and the file tree, toggle protection, update the engine, read shared state
 * and switch pages. View is what the host calls on each page, adding refresh and moveUp to
 * StartContract.View.
 */
package ransomware.defender.main;

import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.model.MainPagerModel;

public interface PagerContract {

    interface UserActionsListener {
        void getSelectedFileTree();

        void setSelectedFileTree(FileTreeDataModel fileTreeDataModel);

        void toggleService();

        void updateEngine();

        void getSavedAlarmOptions();

        void setAlarmsSet(AlarmDataModel alarmDataModel);

        void getFiles(FileModel fileModel);

        MainPagerModel getState();

        boolean setPage(int pos);

    }

    interface View extends StartContract.View {
        void refresh(MainPagerModel mainPagerModel);
        boolean moveUp();
    }
}
