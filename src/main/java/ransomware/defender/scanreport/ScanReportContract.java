/*
 * Contract between the scan report presenter and the screens it drives: showing progress,
 * receiving a report and its threats, and refreshing; the user-action side declares no methods.
 */
package ransomware.defender.scanreport;

import java.util.List;

import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;

public interface ScanReportContract {

    interface UserActionsListener {

    }


    interface View {

        void showProgress();

        void hideProgress();

        void setReportData(ReportModel report);

        void setThreatsData(List<ThreatModel> threats);

        void refreshData();
    }
}
