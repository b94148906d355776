/*
 * Hosts a three-page ViewPager and sits between those pages and a StartPresenter. Pages call the
 * UserActionsListener methods, which either go to the presenter or act here. The presenter's
 * StartContract.View callbacks come back here and are routed to the page that shows that data,
 * looked up by index in MainPagerAdapter's static map. The current page, a pending selection and a
 * MainPagerModel are kept in fields that survive activity recreation because the instance is
 * retained. The selected page is kept in step with MainActivity's navigation, whose item numbers
 * are ordered differently from the pages. A selection asked for before the pager exists is held
 * and replayed in onAttach, onViewCreated and onResume, and the saved active_protection flag
 * decides whether AppInstalledService is started or stopped.
 */
package ransomware.defender.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ransomware.defender.AVApplication;
import ransomware.defender.BaseFragment;
import ransomware.defender.Constants;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.MainPagerAdapter;
import ransomware.defender.data.ScanPreferencesRepositoryImplementation;
import ransomware.defender.model.AlarmDataModel;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.model.MainPagerModel;
import ransomware.defender.realtime.AppInstalledService;

public class MainFragment extends BaseFragment implements PagerContract.UserActionsListener, StartContract.View {

    private static final String TAG = MainFragment.class.getSimpleName();

    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private StartPresenter mActionsListener;
    /**
     * Index of the page last shown; -1 until a page is set, which onResume treats as a cue to open
     * page 1.
     */
    private int currentPage = -1;
    /**
     * Page to select once the pager or activity is ready; null means nothing is waiting. It is set
     * by setPage and setSelection, and cleared when a selection fully succeeds or in
     * onViewCreated.
     */
    private Integer pendingSelection = null; // ZAPAMTI traženu selekciju ako je pager još null
    /**
     * Shared state handed to the pages through refresh and getState; here it holds whether
     * real-time protection is running.
     */
    private MainPagerModel mainPagerModel = new MainPagerModel();

    /**
     * Uses the child fragment manager, so the page fragments belong to this fragment, and passes
     * this fragment to the adapter.
     */
    private MainPagerAdapter buildAdapter() {
        return new MainPagerAdapter(getActivity(), getChildFragmentManager(), this);
    }

    public MainFragment() {
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Pushes mainPagerModel to each of pages 0 to 2 whose map entry exists and still returns a
     * fragment; missing or empty entries are skipped, so calling this before the pages exist does
     * nothing.
     */
    private void notifyPages () {
        if (MainPagerAdapter.getList().containsKey(1) && MainPagerAdapter.getList().get(1).get() != null) {
            MainPagerAdapter.getList().get(1).get().refresh(mainPagerModel);
        }

        if (MainPagerAdapter.getList().containsKey(0) && MainPagerAdapter.getList().get(0).get() != null) {
            MainPagerAdapter.getList().get(0).get().refresh(mainPagerModel);
        }

        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().refresh(mainPagerModel);
        }
    }

    /**
     * The callbacks below each forward to the page that handles them: alarms go to page 0, files,
     * the file tree and progress go to page 2, and update progress goes to pages 1 and 0. A page
     * whose map entry is absent or empty is skipped.
     */
    @Override
    public void alarmsSetCallback(int code) {
        if (MainPagerAdapter.getList().containsKey(0) && MainPagerAdapter.getList().get(0).get() != null) {
            MainPagerAdapter.getList().get(0).get().alarmsSetCallback(code);
        }
    }

    @Override
    public void getFiles(FileModel fileModel) {
        // Page requests go to the presenter, and its answers return through the callbacks in this
        // class; mActionsListener is only assigned in onCreateView, so these need the view to have
        // been created first.
        mActionsListener.getFiles(fileModel);
    }

    @Override
    public void getSavedAlarmOptions() {
        mActionsListener.getSavedAlarmOptions();
    }

    @Override
    public void getSelectedFileTree() {
        mActionsListener.getSelectedFileTree();
    }

    @Override
    public MainPagerModel getState() {
        return mainPagerModel;
    }

    @Override
    public void hideProgress() {
        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().hideProgress();
        }
    }

    @Override
    public void hideUpdateProgress() {
        if (MainPagerAdapter.getList().containsKey(1) && MainPagerAdapter.getList().get(1).get() != null) {
            MainPagerAdapter.getList().get(1).get().hideUpdateProgress();
        }

        if (MainPagerAdapter.getList().containsKey(0) && MainPagerAdapter.getList().get(0).get() != null) {
            MainPagerAdapter.getList().get(0).get().hideUpdateProgress();
        }
    }

    @Override
    public void loadedFileTreeCallback(FileTreeDataModel fileTreeDataModel) {
        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().loadedFileTreeCallback(fileTreeDataModel);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and with it currentPage, pendingSelection and mainPagerModel,
        // across activity recreation.
        setRetainInstance(true);
    }

    /**
     * Ako imamo pending selekciju, primeni je kad se Fragment priključi MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replays a selection that was requested while detached; if the pager field is still null,
        // it stays pending for onViewCreated.
        if (pendingSelection != null && context instanceof MainActivity) {
            setSelection(pendingSelection);
        }
    }

    @Override
    public boolean onBackPressed() {
        // On page 2, back first asks that page to move up one level and only leaves for page 1
        // when it cannot. From any other page except 1, including page 2 with no live fragment or
        // no page yet, back returns to page 1. Only on page 1 is it left to the base class, and
        // true means back was consumed.
        if (currentPage == 2
                && MainPagerAdapter.getList().containsKey(2)
                && MainPagerAdapter.getList().get(2).get() != null) {

            if (!MainPagerAdapter.getList().get(2).get().moveUp()) {
                setPage(1);
            }

            return true;

        } else if (currentPage != 1) {
            setPage(1);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Brings AppInstalledService in line with the saved active_protection flag, which defaults
        // to off, and records that flag in mainPagerModel. Otherwise the service is left alone and
        // the model keeps its default.
        if (AVApplication.isAppActive() || Constants.ADS.ADS_ENABLED) {
            SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            boolean isRunning = prefs.getBoolean("active_protection", false);
            mainPagerModel.setRtServiceRunning(isRunning);

            if (!isRunning) {
                Intent intent = new Intent(getActivity(), AppInstalledService.class);
                getActivity().stopService(intent);

            } else {
                Intent intent = new Intent(getActivity(), AppInstalledService.class);
                getActivity().startService(intent);
            }
        }

        // Created per view, so a retained instance gets a new presenter each time its view is
        // rebuilt.
        mActionsListener = new StartPresenter(ScanPreferencesRepositoryImplementation.getInstance(), this);

        pager = view.findViewById(R.id.pager);
        pagerAdapter = buildAdapter();
        pager.setAdapter(pagerAdapter);

        // Only selection is handled: a swipe updates currentPage, syncs the navigation item
        // through setSelection and refreshes all pages with the current model.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setSelection(position);
                notifyPages();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ako postoji pending selection, primeni ga pre obrade argumenata
        if (pendingSelection != null && getActivity() instanceof MainActivity) {
            // A selection stored while the pager was missing is applied first; the arguments or
            // the fallback below then decide the final page.
            Log.i(TAG, "onResume: applying pendingSelection=" + pendingSelection);
            setSelection(pendingSelection);
        }

        // eksplicitni argumenti imaju prednost
        if (getArguments() != null) {
            // A missing tag or a tag of -1 means there is no explicit request.
            int selectedTag = getArguments().getInt("tag", -1);

            if (selectedTag != -1) {
                // Tags follow navigation order, so tag 0 opens page 1, tag 1 opens page 0 and tag
                // 2 opens page 2. Any other tag that is not -1 selects nothing but is still
                // cleared and ends the method.
                if (selectedTag == 0) {
                    setSelection(1);
                    setPage(1);
                } else if (selectedTag == 1) {
                    setSelection(0);
                    setPage(0);
                } else if (selectedTag == 2) {
                    setSelection(2);
                    setPage(2);
                }

                // reset argument
                getArguments().putInt("tag", -1);
                // Because the tag was reset to -1, the next resume falls through to currentPage
                // instead of applying the same request again.
                return;
            }
        }

        // Fallback: ako nemamo argumente, probaj po currentPage; ako je -1, default je stranica 1
        if (currentPage == -1) {
            // The first resume without a tag opens page 1; later resumes reselect the last page so
            // the navigation item matches it again.
            setSelection(1);
            setPage(1);
        } else {
            // osveži UI na osnovu currentPage
            if (currentPage == 1) {
                setSelection(1);
                setPage(1);
            } else if (currentPage == 0) {
                setSelection(0);
                setPage(0);
            } else if (currentPage == 2) {
                setSelection(2);
                setPage(2);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ako postoji pending selection, primeni ga kad je View spreman
        if (pendingSelection != null) {
            // Cleared right after, so a pending selection is replayed from here at most once.
            Log.i(TAG, "onViewCreated: applying pendingSelection=" + pendingSelection);
            setSelection(pendingSelection);
            pendingSelection = null;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMainFragment(this);
        }
    }

    @Override
    public void savedAlarmOptionsCallback(AlarmDataModel alarmDataModel) {
        if (MainPagerAdapter.getList().containsKey(0) && MainPagerAdapter.getList().get(0).get() != null) {
            MainPagerAdapter.getList().get(0).get().savedAlarmOptionsCallback(alarmDataModel);
        }
    }

    @Override
    public void savedFileTreeCallback(int code) {
        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().savedFileTreeCallback(code);
        }
    }

    @Override
    public void setAlarmsSet(AlarmDataModel alarmDataModel) {
        mActionsListener.setAlarmsSet(alarmDataModel);
    }

    @Override
    public boolean setPage(int position) {
        // When the view is not built, this returns false without moving, and the position is kept
        // in pendingSelection for the lifecycle callbacks to replay.
        if (pager != null) {
            pager.setCurrentItem(position);
            currentPage = position;
            return true;
        } else {
            // odloži za kasnije
            pendingSelection = position;
            Log.w(TAG, "setPage: pager==null, pending=" + position);
            return false;
        }
    }

    @Override
    public void setSelectedFileTree(FileTreeDataModel fileTreeDataModel) {
        mActionsListener.setSelectedFileTree(fileTreeDataModel);
    }

    /**
     * - poziva setPage(position)
     * - pronađe MainActivity i poveže navigacioni item (pager index → nav id)
     * - ako je page uspešno otvoren, resetuje pendingSelection
     * - ako activity još nije dostupna, zapamti pending selekciju
     */
    public void setSelection(int position) {

        // setPage may already have stored a pending position; it is cleared below only when the
        // page was set and the activity is present.
        boolean ok = setPage(position); // vraća true ako je pager spreman

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Page and navigation orders differ: page 0 is item 1, page 1 is item 0, and any other
            // position selects item 2.
            if (position == 0) {
                activity.setNavigationSelectedItem(1);
            } else if (position == 1) {
                activity.setNavigationSelectedItem(0);
            } else {
                activity.setNavigationSelectedItem(2);
            }

            if (ok) {
                pendingSelection = null; // sad je sve pošlo kako treba
            }
        } else {
            // još uvek nemamo activity → ostavi pending
            pendingSelection = position;
            // Without an activity the navigation cannot be synced, so the position is kept even if
            // the pager accepted it, to be replayed on attach or resume.
            Log.w(TAG, "setSelection: activity==null ili pager==null, pending=" + position);
        }
    }

    /**
     * Called by toggleService when the overlay permission is missing on Android 10 and later.
     */
    public void showEnableOverlayHowTo() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final ransomware.defender.dialogs.EnableOverlayDialog enableOverlayDialog;

        enableOverlayDialog = ransomware.defender.dialogs.EnableOverlayDialog.newInstance();

        // Posting to a Handler on the calling thread defers show until the current message
        // finishes, so it does not run inside the call that triggered it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Opening fragment
                enableOverlayDialog.show(fm, "usage_stats_dialog_fragment");
            }
        });
    }

    @Override
    public void showFiles(List<FileModel> fileModel) {
        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().showFiles(fileModel);
        }
    }

    @Override
    public void showProgress() {
        if (MainPagerAdapter.getList().containsKey(2) && MainPagerAdapter.getList().get(2).get() != null) {
            MainPagerAdapter.getList().get(2).get().showProgress();
        }
    }

    @Override
    public void showUpdateProgress() {
        if (MainPagerAdapter.getList().containsKey(1) && MainPagerAdapter.getList().get(1).get() != null) {
            MainPagerAdapter.getList().get(1).get().showUpdateProgress();
        }

        if (MainPagerAdapter.getList().containsKey(0) && MainPagerAdapter.getList().get(0).get() != null) {
            MainPagerAdapter.getList().get(0).get().showUpdateProgress();
        }
    }

    @Override
    public void toggleService() {

        // Needs an activity for the permission check and the service calls, so nothing happens
        // while detached.
        if (getActivity() == null) {
            return;
        }

        // On Android 10 and later without the overlay permission, the flag is not flipped; the
        // user is only shown how to grant it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getActivity())) {
            showEnableOverlayHowTo();
            return;
        }

        // Flips the stored flag; commit writes synchronously, so later reads of
        // state_shared_preferences, such as in onCreateView, see the new value at once.
        android.content.SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean previousState = prefs.getBoolean("active_protection", false);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("active_protection", !previousState);
        editor.commit();
        mainPagerModel.setRtServiceRunning(!previousState);

        // previousState true means protection was on, so it is now being turned off.
        if (previousState) {
            // was running
            Intent intent = new Intent(getActivity(), AppInstalledService.class);
            getActivity().stopService(intent);

        } else {
            // was suspended
            Intent intent = new Intent(getActivity(), AppInstalledService.class);
            getActivity().startService(intent);
        }
        // The pages redraw from mainPagerModel, which already holds the new state.
        notifyPages();
    }

    @Override
    public void updateEngine() {
        mActionsListener.updateEngine();
    }
}
