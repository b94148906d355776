/*
 * Connects the start screen's view to the scan-preferences repository and the scan engine. Each
 * repository call shows progress, waits for the repository's callback, passes the result to the
 * view and then hides progress, in that order. updateEngine posts the engine download to
 * Utilities.uiLooperThread and re-initializes the engine when the download reports completion. It
 * then hides the update spinner on the UI thread.
 */
package ransomware.defender.main;

import java.util.List;

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.AVApplication;
import ransomware.defender.data.ScanPreferencesRepository;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.utilities.Utilities;

public class StartPresenter implements StartContract.UserActionsListener
{
    /**
     * Storage for the file tree and alarm choices; each request gets its answer through a
     * callback.
     */
    private ScanPreferencesRepository repository;
    /**
     * Screen that receives results and progress changes.
     */
    private StartContract.View view;

    public StartPresenter(ScanPreferencesRepository repository, StartContract.View view)
    {
        this.repository = repository;
        this.view = view;
    }

    /**
     * Loads the children of the given parent and hands the list to the view.
     */
    @Override
    public void getFiles(FileModel parent)
    {
        view.showProgress();
        repository.getFiles(parent, new ScanPreferencesRepository.GetFilesListCallback() {
            @Override
            public void onFileListLoaded(List<FileModel> files)
            {
                // The result goes to the view before progress is hidden.
                view.showFiles(files);
                view.hideProgress();
            }
        });
    }

    /**
     * Loads the stored alarm settings for the view to show.
     */
    @Override
    public void getSavedAlarmOptions()
    {
        view.showProgress();
        repository.getAlarmState(new ScanPreferencesRepository.GetAlarmInfoCallback() {
            @Override
            public void onAlarmInfoLoaded(AlarmDataModel alarm)
            {
                view.savedAlarmOptionsCallback(alarm);
                view.hideProgress();
            }
        });

    }

    @Override
    public void getSelectedFileTree()
    {
        view.showProgress();
        repository.getSelectedFileTree(new ScanPreferencesRepository.GetTreeStateCallback() {
            @Override
            public void onFileTreeStateLoaded(FileTreeDataModel model)
            {
                view.loadedFileTreeCallback(model);
                view.hideProgress();
            }
        });
    }

    /**
     * Saves the alarm time and sets the alarms; the repository's status code goes to the view
     * unchanged.
     */
    @Override
    public void setAlarmsSet(AlarmDataModel alarm)
    {
        view.showProgress();
        repository.saveTimeAndSetAlarms(alarm, new ScanPreferencesRepository.AlarmsSetCallback() {
            @Override
            public void onAlarmsSet(int status)
            {
                view.alarmsSetCallback(status);
                view.hideProgress();
            }
        });
    }

    /**
     * Saves the chosen file tree and reports the repository's status code to the view.
     */
    @Override
    public void setSelectedFileTree(FileTreeDataModel model)
    {
        view.showProgress();
        repository.saveSelectedFileTree(model, new ScanPreferencesRepository.SaveTreeStateCallback() {
            @Override
            public void onFileTreeStateSaved(int status)
            {
                view.savedFileTreeCallback(status);
                view.hideProgress();
            }
        });
    }

    /**
     * Downloads engine updates, then re-initializes the engine with the application context.
     */
    @Override
    public void updateEngine()
    {
        view.showUpdateProgress();
        Utilities.uiLooperThread.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                Engine.getInstance().update(new IDownloadProgressReceiver()
                {
                    @Override
                    public void onCompleted(Exception e)
                    {
                        // Re-initialization runs whether the completion reports an exception or
                        // null, since the argument is not read.
                        Engine.getInstance().initialize(AVApplication.getContext());
                        // The view is touched only through runOnUiThread, because the completion
                        // callback may arrive on another thread.
                        Utilities.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.hideUpdateProgress();
                            }
                        });

                    }
                });
            }
        });
    }
}
