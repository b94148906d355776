/*
 * Mediates between a report View and a ReportDataRepository. Each load shows progress, asks the
 * repository, and in the callback hides progress and pushes the result to the view. Resolving
 * threats ends by asking the view to refresh, which in both views shown here reloads the last
 * report.
 */
package ransomware.defender.scanreport;

import java.util.List;

import ransomware.defender.data.ReportDataRepository;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;

public class ScanReportPresenter implements ScanReportContract.UserActionsListener {

    private final ScanReportContract.View view;
    private final ReportDataRepository repository;

    /**
     * Static, so shared by every presenter; it is set true when any report load returns and is not
     * reset by this class.
     */
    public static boolean isScanReportShown = false;

    public ScanReportPresenter(ReportDataRepository repository, ScanReportContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    public void getLastReport() {
        view.showProgress();
        repository.loadLastReport(new ReportDataRepository.LoadedReportCallback() {
            @Override
            public void onReportLoaded(ReportModel report) {
                view.hideProgress();
                view.setReportData(report);
                isScanReportShown = true;
            }
        });
    }

    public void getReport(long reportId) {
        view.showProgress();
        repository.loadReport(reportId, new ReportDataRepository.LoadedReportCallback() {
            @Override
            public void onReportLoaded(ReportModel report) {
                view.hideProgress();
                view.setReportData(report);
                isScanReportShown = true;
            }
        });
    }

    /**
     * Starts no progress of its own but hides progress when the threats arrive.
     */
    public void getThreats(long reportId) {
        repository.loadThreats(reportId, new ReportDataRepository.LoadedThreatsCallback() {
            @Override
            public void onThreatsLoaded(List<ThreatModel> threats) {
                view.hideProgress();
                view.setThreatsData(threats);
            }
        });
    }


    /**
     * The count passed to the callback is ignored; the view simply reloads.
     */
    public void resolveItems(List<ThreatModel> threat) {
        view.showProgress();
        repository.resolveSelectedItems(threat, new ReportDataRepository.ResolvedThreatsCallback() {
            @Override
            public void onThreatResolved(int numberOfItems) {
                view.hideProgress();
                view.refreshData();
            }
        });
    }

    public void resolveItem(ThreatModel threat) {
        view.showProgress();
        repository.resolveSelectedItem(threat, new ReportDataRepository.ResolvedThreatsCallback() {
            @Override
            public void onThreatResolved(int numberOfItems) {
                view.hideProgress();
                view.refreshData();
            }
        });
    }

    /**
     * Package-level accessor for the view this presenter was built with.
     */
    static ScanReportContract.View viewOf(ScanReportPresenter presenter) {
        return presenter.view;
    }
}
