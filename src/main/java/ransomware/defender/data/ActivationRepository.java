/*
 * Contract for reporting the app's activation option asynchronously, through a callback rather
 * than a return value.
 */
package ransomware.defender.data;

import ransomware.defender.model.ActiveOption;

public interface ActivationRepository {

    void getActivationState(ApplicationActivationCallback callback);

    interface ApplicationActivationCallback {

        void onStatusChecked(ActiveOption option);
    }

    interface EngineInitializationCallback {


    }
}
