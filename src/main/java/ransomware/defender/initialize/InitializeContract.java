/*
 * Defines the contract between the startup presenter, which computes the active option, and the
 * view that receives it and toggles progress.
 */
package ransomware.defender.initialize;

import ransomware.defender.model.ActiveOption;

/**
 * Startup screen contract.
 */
public class InitializeContract {
    interface UserActionsListener {
        void calculateActiveOption();
    }

    interface View {
        void activeOptionCalculated(ActiveOption option);
        void showProgress();
        void hideProgress();
    }
}
