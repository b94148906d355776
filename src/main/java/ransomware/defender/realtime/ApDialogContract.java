/*
 * Declares the threat dialog's calls for receiving a report's threats and progress, and an empty
 * listener side.
 */
package ransomware.defender.realtime;

import java.util.List;

import ransomware.defender.model.ThreatModel;

public interface ApDialogContract {
    interface View {
        void setThreats(List<ThreatModel> threats);
        void showProgress();
        void hideProgress();
    }

    interface ActionsListener {
    }
}
