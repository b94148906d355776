/*
 * Contract between the history screen and its presenter: View receives deletion results, report
 * lists and progress toggles, while UserActionsListener declares no methods.
 */
package ransomware.defender.history;

import java.util.List;

import ransomware.defender.model.ReportModel;

public interface HistoryContract {

    interface UserActionsListener {
    }

    interface View {

        void deletionFinished(int deletedCount);

        void hideProgress();

        void setHistoryData(List<ReportModel> models);

        void showProgress();

    }
}
