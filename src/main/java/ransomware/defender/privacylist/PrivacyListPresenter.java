/*
 * Loads all apps from the repository and passes the view only those whose mark matches the
 * requested category, or every app for -1. The result is sorted by the models' natural ordering
 * before it reaches the view. Progress is shown before the request and hidden in the callback,
 * just before the list is delivered.
 */
package ransomware.defender.privacylist;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ransomware.defender.data.ApplicationDataRepository;
import ransomware.defender.model.ApplicationModel;

public class PrivacyListPresenter implements PrivacyListContract.UserActionsListener {

    private PrivacyListContract.View view;
    private ApplicationDataRepository repository;

    private static final String TAG = PrivacyListPresenter.class.getSimpleName();

    public PrivacyListPresenter(PrivacyListContract.View view, ApplicationDataRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Builds a new list of apps whose mark equals the category; for example, category 2 with marks
     * [0, 2, 2, 3] keeps the two middle apps.
     */
    private List<ApplicationModel> getCategory(int category, List<ApplicationModel> list) {
        List<ApplicationModel> result = new ArrayList<>();

        // For -1 the repository's own list is returned rather than a copy, so the sort that
        // follows reorders that list itself.
        if (category == -1) return list;
        for (ApplicationModel item : list)
            if (item.getMark() == category)
                result.add(item);

        return result;
    }

    public void getApplicationList(int category) {
        Log.e(TAG, "getApplicationList: ");
        view.showProgress();
        repository.getApps(new ApplicationDataRepository.LoadedAppsCallback() {
            @Override
            public void onAppsLoaded(List<ApplicationModel> apps) {
                final List<ApplicationModel> appList = getCategory(category, apps);
                // Sorts in place using ApplicationModel's natural ordering.
                Collections.sort(appList);
                view.hideProgress();
                view.setAppList(appList);
            }
        });
    }

}
