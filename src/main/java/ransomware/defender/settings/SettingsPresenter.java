/*
 * Connects the settings view to the stored scan preferences. Each action calls showProgress on the
 * view, asks a repository to read or write, and calls hideProgress when the repository reports
 * back. Loading the state passes the repository's SettingsState on to setSavedSettingsState.
 * Resetting the ignore list uses a separate report repository instead of the scan-preferences one.
 */
package ransomware.defender.settings;

import ransomware.defender.AVApplication;
import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.data.ScanPreferencesRepository;
import ransomware.defender.model.SettingsState;

/**
 * Listens to user actions from the ui ( {@link SettingsFragment}) , retrieves the data and updates
 * the ui as required.
 */

public class SettingsPresenter implements SettingsContract.UserActionsListener {

    /**
     * Holds the protection flag and the update period, which are read together through
     * getSettingsState and written one at a time.
     */
    private final ScanPreferencesRepository repository;
    private final SettingsContract.View view;

    public SettingsPresenter(
            ScanPreferencesRepository repository,
            SettingsContract.View view) {

        this.repository = repository;
        this.view = view;
    }

    public void getSettingsState() {
        view.showProgress();
        // The view is updated only inside the callback, so the controls are restored whenever the
        // repository delivers the state.
        repository.getSettingsState(new ScanPreferencesRepository.GetSettingsStateCallback() {
            @Override
            public void onSettingsOptionsLoaded(SettingsState optionsLoaded) {
                view.setSavedSettingsState(optionsLoaded);
                view.hideProgress();
            }
        });
    }

    public void setActiveProtection(boolean enabled) {
        view.showProgress();
        repository.setActiveProtection(enabled, new ScanPreferencesRepository.SettingsOptionCallback() {
            @Override
            public void onSettingsOptionSet(boolean optionSet) {
                // The flag returned by the repository is not checked; progress is simply hidden.
                view.hideProgress();
            }
        });
    }

    public void setAutomaticUpdate(int position) {
        view.showProgress();
        // The position is passed through unchanged, so the stored period equals the spinner index.
        repository.setAutomaticUpdate(position, new ScanPreferencesRepository.AuOptionCallback() {
            @Override
            public void onSettingsOptionSet(int optionSet) {
                view.hideProgress();
            }
        });
    }

    public void resetIgnored() {
        view.showProgress();
        // A new report repository is built with the application context on every call.
        // hideProgress runs directly after resetIgnored returns, not from a callback.
        ReportDataRepositoryImplementation repository =
                new ReportDataRepositoryImplementation(AVApplication.getContext());
        repository.resetIgnored();
        view.hideProgress();
    }
}
