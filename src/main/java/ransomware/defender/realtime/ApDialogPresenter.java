/*
 * Connects a threat-dialog view to the report repository. getThreats shows progress, loads the
 * threats of the given report, then hides progress before passing the list to the view.
 * resolveItem hands one threat to the repository's resolveSelectedItem. The result code returned
 * through its callback is ignored.
 */
package ransomware.defender.realtime;

import java.util.List;

import ransomware.defender.data.ReportDataRepository;
import ransomware.defender.model.ThreatModel;

public class ApDialogPresenter implements ApDialogContract.ActionsListener {

    ApDialogContract.View view;
    ReportDataRepository repository;


    public ApDialogPresenter (ApDialogContract.View view, ReportDataRepository repository)
    {
        this.view = view;
        this.repository = repository;
    }

    public void getThreats (long report_id)
    {
        view.showProgress();
        repository.loadThreats(report_id, new ReportDataRepository.LoadedThreatsCallback() {
            @Override
            public void onThreatsLoaded(List<ThreatModel> threats) {
                view.hideProgress();
                view.setThreats(threats);

            }
        });
    }

    public void resolveItem (ThreatModel threat)
    {
        // The callback is empty, so the view hears nothing about the outcome.
        repository.resolveSelectedItem(threat, new ReportDataRepository.ResolvedThreatsCallback() {
            @Override
            public void onThreatResolved(int result) {

            }
        });
    }
}
