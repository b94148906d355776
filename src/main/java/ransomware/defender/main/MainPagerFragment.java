/*
 * Base page for the main pager: it implements every PagerContract.View method as a no-op, with
 * moveUp reporting false, so a subclass overrides only the callbacks it uses. It holds the
 * UserActionsListener it calls back into and is retained across activity recreation.
 */
package ransomware.defender.main;

import android.os.Bundle;

import java.util.List;

import ransomware.defender.BaseFragment;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.model.MainPagerModel;

public class MainPagerFragment extends BaseFragment implements PagerContract.View {

    /**
     * Null until setPagerController is called, so subclasses need it set before use.
     */
    private PagerContract.UserActionsListener controller;

    public PagerContract.UserActionsListener getPagerController() {
        return controller;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    public void setPagerController(PagerContract.UserActionsListener controller) {
        this.controller = controller;
    }

    @Override
    public void alarmsSetCallback(int code) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void hideUpdateProgress() {
    }

    @Override
    public void loadedFileTreeCallback(FileTreeDataModel fileTreeDataModel) {
    }

    /**
     * False tells the host there is no level to go up, so back on page 2 leaves for page 1 unless
     * a subclass overrides this.
     */
    @Override
    public boolean moveUp() {
        return false;
    }

    @Override
    public void refresh(MainPagerModel mainPagerModel) {
    }

    @Override
    public void savedAlarmOptionsCallback(AlarmDataModel alarmDataModel) {
    }

    @Override
    public void savedFileTreeCallback(int code) {
    }

    @Override
    public void showFiles(List<FileModel> files) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void showUpdateProgress() {
    }
}
