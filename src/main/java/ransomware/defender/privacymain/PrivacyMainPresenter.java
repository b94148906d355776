/*
 * Loads app statistics for the privacy summary screen. getAppStatistics shows the view's progress
 * and requests the main statistics from the repository. When the callback arrives, it hides
 * progress first and then hands the statistics to the view for display.
 */
package ransomware.defender.privacymain;

import ransomware.defender.data.ApplicationDataRepository;
import ransomware.defender.model.AppStatistics;

public class PrivacyMainPresenter implements PrivacyMainContract.UserActionsListener {
    PrivacyMainContract.View view;
    ApplicationDataRepository repository;

    public PrivacyMainPresenter(PrivacyMainContract.View view, ApplicationDataRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void getAppStatistics() {
        this.view.showProgress();
        repository.getMainStatistics(new ApplicationDataRepository.LoadedAppStatisticsCallback() {
            @Override
            public void onStatisticsLoaded(AppStatistics statistic) {
                view.hideProgress();
                view.setAppStatistics(statistic);
            }
        });
    }
}
