package ransomware.defender.initialize;

import ransomware.defender.model.ActiveOption;

/**
 * Startup screen contract; UserActionsListener declares no methods.
 */
public class InitializeContract {
    interface UserActionsListener {
    }

    interface View {
        void activeOptionCalculated(ActiveOption option);
        void showProgress();
        void hideProgress();
    }
}
