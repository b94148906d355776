/*
 * Defines the update screen's view callbacks for app versions, definition-database state,
 * engine-update result and progress; the listener side declares no methods.
 */
package ransomware.defender.update;

import java.util.Date;

public interface UpdateContract {

    interface View {

        void setInstalledAppVersion(int version);

        void setLatestAppVersion(int version);

        void setDatabaseState(String version, Date date);

        void engineUpdatedCallback(boolean result);

        void showProgress(int type);

        void hideProgress(int type);

    }

    interface UserActionsListener {

    }

}
