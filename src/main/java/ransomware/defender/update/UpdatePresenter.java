/*
 * Connects the update screen to the scan preferences repository: each request shows a progress
 * indicator on the view, calls the repository with a callback, and pushes the answer back to the
 * view. Indicator 1 covers the definition database and engine update, indicator 2 the app
 * versions.
 */
package ransomware.defender.update;

import java.util.Date;

import ransomware.defender.data.ScanPreferencesRepository;

public class UpdatePresenter implements UpdateContract.UserActionsListener {

    private final UpdateContract.View view;
    private final ScanPreferencesRepository repository;

    public UpdatePresenter(ScanPreferencesRepository repository, UpdateContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    public void getDatabaseState() {
        // Hidden only in the callback, so the bar stays up until the repository answers.
        view.showProgress(1);
        repository.getEngineState(new ScanPreferencesRepository.EngineStateCallback() {
            @Override
            public void onEngineStateLoaded(String version, Date date) {
                view.setDatabaseState(version,date);
                view.hideProgress(1);
            }
        });
    }

    public void updateEngine() {
        // The bar is not hidden here; the view's engineUpdatedCallback reloads the database state,
        // whose callback hides it.
        view.showProgress(1);
        repository.updateEngine(new ScanPreferencesRepository.EngineUpdateCallback() {
            @Override
            public void onEngineUpdated(boolean result) {
                view.engineUpdatedCallback(result);
            }
        });
    }

    public void getInstalledAppVersion() {
        // Indicator 2 is shared with getLatestAppVersion; each load shows it on start and hides it
        // in its own callback.
        view.showProgress(2);
        repository.getInstalledAppVersion(new ScanPreferencesRepository.AppVersionCallback() {
            @Override
            public void onAppVersionLoaded(int version) {
                view.setInstalledAppVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void getLatestAppVersion() {
        view.showProgress(2);
        repository.getLatestAppVersion(new ScanPreferencesRepository.AppVersionCallback() {
            @Override
            public void onAppVersionLoaded(int version) {
                view.setLatestAppVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void updateApp() {
        // Shows no progress and reports no result back to the view.
        repository.updateApp();
    }

}
