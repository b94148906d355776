package ransomware.defender.settings;

import ransomware.defender.model.SettingsState;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface SettingsContract {

    /**
     * Implemented by SettingsFragment. The presenter only calls these methods, so progress and
     * state updates arrive through this interface.
     */
    interface View {

        void showProgress();

        void hideProgress();

        void setSavedSettingsState(SettingsState settings);

    }

    /**
     * This declares no methods. The fragment holds the concrete SettingsPresenter and calls its
     * public methods directly.
     */
    interface UserActionsListener {
    }
}
