/*
 * Presenter that turns history actions into asynchronous repository calls and pushes the results
 * back to the view. Each operation calls showProgress first, then calls hideProgress in the
 * repository callback after deletionFinished or setHistoryData. Both delete methods report back
 * through deletionFinished; with HistoryFragment as the view, that call starts a getReports
 * reload.
 */
package ransomware.defender.history;

import java.util.List;

import ransomware.defender.data.ReportDataRepository;
import ransomware.defender.model.ReportModel;

public class HistoryPresenter implements HistoryContract.UserActionsListener {

    private final ReportDataRepository repository;
    private final HistoryContract.View view;

    public HistoryPresenter(ReportDataRepository repository, HistoryContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    /**
     * HistoryFragment passes its whole adapter list here, with each model's selected flag set by
     * the checkboxes.
     */
    public void deleteReports(List<ReportModel> models) {
        view.showProgress();
        repository.deleteSelectedItems(models, new ReportDataRepository.ItemsDeletedCallback() {
            @Override
            public void onItemsDeleted(int count) {
                view.deletionFinished(count);
                view.hideProgress();
            }
        });
    }

    /**
     * The stored option is the spinner position, so position 0 means 1 day; callers skip the call
     * for -1.
     */
    public void deleteReportsBefore(int historyOption) {
        view.showProgress();
        // Turns the zero-based option into the value passed on: option 0 becomes 1, and option 6
        // becomes 7.
        repository.deleteItemsBefore(historyOption + 1, new ReportDataRepository.ItemsDeletedCallback() {
            @Override
            public void onItemsDeleted(int count) {
                view.deletionFinished(count);
                view.hideProgress();
            }
        });
    }

    public void getReports() {
        view.showProgress();
        repository.loadReports(new ReportDataRepository.LoadedReportsCallback() {
            @Override
            public void onReportsLoaded(List<ReportModel> models) {
                view.setHistoryData(models);
                view.hideProgress();
            }
        });
    }
}
