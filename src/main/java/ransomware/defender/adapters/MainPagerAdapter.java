/*
 * Supplies the three pages of the main view pager and records each page it creates in a static map
 * from position to a weak reference. Other code can reach the live page views through getList
 * without keeping them alive. Each page receives the same PagerContract.UserActionsListener before
 * it is returned.
 */
package ransomware.defender.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ransomware.defender.main.FileAndFolderScanFragment;
import ransomware.defender.main.MainPagerFragment;
import ransomware.defender.main.PagerContract;
import ransomware.defender.main.ScheduledScanFragment;
import ransomware.defender.main.StartFragment;

/**
 * Adapter that takes care of managing the initial list of the tabs of the main activity
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so it is shared by every adapter instance. A position's entry is overwritten each
     * time that page is created, and a cleared reference means the fragment has been garbage
     * collected.
     */
    private static HashMap<Integer, WeakReference<PagerContract.View>> map = new HashMap<>();
    private final PagerContract.UserActionsListener pagerController;
    private Context context;

    public MainPagerAdapter(final Context context,
                            FragmentManager fragmentManager,
                            @NonNull PagerContract.UserActionsListener pagerController) {
        super(fragmentManager);
        this.context = context;
        this.pagerController = pagerController;
    }

    public static HashMap<Integer, WeakReference<PagerContract.View>> getList() {
        return map;
    }

    @Override
    public MainPagerFragment getItem(int position) {
        // Position 0 is the scheduled scan page, 1 is the start page and 2 is the file and folder
        // scan page.
        MainPagerFragment fragment = null;
        if (position == 1) {
            fragment = StartFragment.newInstance();
            map.put(1, new WeakReference<>(fragment));
        }
        if (position == 0) {
            fragment = ScheduledScanFragment.newInstance();
            map.put(0, new WeakReference<>(fragment));
        }
        if (position == 2) {
            fragment = FileAndFolderScanFragment.newInstance();
            map.put(2, new WeakReference<>(fragment));
        }
        // Because getCount returns 3, the pager asks only for positions 0, 1 and 2, and each of
        // those creates a fragment before this call.
        fragment.setPagerController(pagerController);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
