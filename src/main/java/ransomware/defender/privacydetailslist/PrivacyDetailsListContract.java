/*
 * Declares the contract for the app details screen: the view receives one loaded application model
 * and can show or hide progress.
 */
package ransomware.defender.privacydetailslist;

import ransomware.defender.model.ApplicationModel;

public interface PrivacyDetailsListContract {

    interface View {

        void setApplicationModel(ApplicationModel mModel);

        void showProgress();

        void hideProgress();

    }

    interface UserActionsListener {


    }

}
