/*
 * Loads one app from the repository by package name and regroups its permissions before the view
 * shows them. The permissions of level 1 come first and those of level 0 follow, and each group is
 * headed by a marker entry that carries only a level, -2 or -1. A marker is dropped when its group
 * is empty. Progress is shown before the request and hidden in the callback, just before the model
 * reaches the view.
 */
package ransomware.defender.privacydetailslist;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.data.ApplicationDataRepository;
import ransomware.defender.model.ApplicationModel;
import ransomware.defender.model.SystemPermission;

public class PrivacyDetailsListPresenter implements PrivacyDetailsListContract.UserActionsListener {

    private PrivacyDetailsListContract.View view;
    private ApplicationDataRepository repository;

    private static final String TAG = PrivacyDetailsListPresenter.class.getSimpleName();

    public PrivacyDetailsListPresenter(PrivacyDetailsListContract.View view, ApplicationDataRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Rebuilds the model's list in place. For example, two permissions of level 1 and three of
     * level 0 give [-2, d, d, -1, n, n, n] with dangerIndex 3. Any other level is dropped, and so
     * are the markers, so running the method again on its own output gives the same list.
     */
    private void managePermissionList(ApplicationModel applicationModel) {
        List<SystemPermission> permissionList = new ArrayList<>();

        SystemPermission permission = new SystemPermission();
        permission.setLevel(-2);
        permissionList.add(permission);

        int dangerIndex = 0;
        for (SystemPermission perm : applicationModel.getPermissionsList())
            if (perm.getLevel() == 1) {
                Log.e(TAG, "setPermissionsList: danger - " + perm.getName() );
                permissionList.add(perm);
            }

        // Only the -2 marker is present, so it is removed; dangerIndex stays 0, which is where the
        // -1 marker will then sit.
        if (permissionList.size() == 1) {
            permissionList.clear();
        } else dangerIndex = permissionList.size();

        permission = new SystemPermission();
        permission.setLevel(-1);
        permissionList.add(permission);

        for (SystemPermission perm : applicationModel.getPermissionsList())
            if (perm.getLevel() == 0) {
                Log.e(TAG, "setPermissionsList: normal - " + perm.getName() );
                permissionList.add(perm);
            }

        // The -1 marker is last with nothing after it, so it is removed; with no permissions of
        // either level the list ends up empty.
        if (permissionList.size() == dangerIndex + 1) permissionList.remove(dangerIndex);
        applicationModel.setPermissionsList(permissionList);
    }

    /**
     * The permissions are regrouped before hideProgress and setApplicationModel, so the view only
     * ever receives the grouped list.
     */
    public void getApplicationModel(String packageName) {
        view.showProgress();
        repository.getApp(packageName, new ApplicationDataRepository.LoadedAppCallback() {
            @Override
            public void onAppLoaded(ApplicationModel app) {
                managePermissionList(app);
                view.hideProgress();
                view.setApplicationModel(app);
            }
        });
    }

}
