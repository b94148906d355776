package ransomware.defender.initialize;

import ransomware.defender.data.ActivationRepository;
import ransomware.defender.model.ActiveOption;

/**
 * The presenter for the initialize screen
 */
public class InitializePresenter implements InitializeContract.UserActionsListener {

    //Reference to the View
    InitializeContract.View  view;
    //Reference to the repository layer
    ActivationRepository     repository;

    public InitializePresenter(InitializeContract.View view,ActivationRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Called by the view to calculate the current {@link ActiveOption}
     */
    @Override
    public void calculateActiveOption() {
        // The view shows its loading state first; it is cleared only when the repository reports
        // back through the callback below.
        view.showProgress();
        repository.getActivationState(new ActivationRepository.ApplicationActivationCallback() {
            @Override
            public void onStatusChecked(ActiveOption activeOption) {
                // Progress is hidden before the result is passed on, so the view handles the
                // option after its loading state has ended.
                view.hideProgress();
                view.activeOptionCalculated(activeOption);
            }
        });
    }
}
