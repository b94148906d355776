/*
 * Declares the contract for the app list screen: the view receives a list of application models
 * and can show or hide progress.
 */
package ransomware.defender.privacylist;

import java.util.List;

import ransomware.defender.model.ApplicationModel;

public interface PrivacyListContract {

    interface View {

        void setAppList(List<ApplicationModel> list);

        void showProgress();

        void hideProgress();

    }

    interface UserActionsListener {


    }

}
