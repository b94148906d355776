/*
 * Declares empty view and user-action roles linking the progress screen and presenter.
 */
package ransomware.defender.scanprogress;

public interface ScanProgressContract {

    interface View {
    }

    interface UserActionsListener {
    }
}
