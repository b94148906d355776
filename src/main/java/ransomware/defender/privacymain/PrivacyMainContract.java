/*
 * Declares the privacy summary screen's view calls for statistics and progress, and an empty
 * listener side.
 */
package ransomware.defender.privacymain;

import ransomware.defender.model.AppStatistics;

public interface PrivacyMainContract {

    interface View {
        void setAppStatistics(AppStatistics statistic);

        void showProgress();

        void hideProgress();
    }

    interface UserActionsListener {

    }
}
