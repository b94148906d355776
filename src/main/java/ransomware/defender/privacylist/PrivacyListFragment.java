/*
 * Lists installed apps, either all of them or only those whose mark equals a category from 0 to 3,
 * with a title and description that match the category. The category comes from the "app_category"
 * argument and is read in onCreateView, where the presenter, the divider and an empty adapter are
 * also set up. On every resume the presenter loads the apps, filters and sorts them, and calls
 * setAppList. Tapping an app pushes a details fragment for its package onto the activity's
 * fragment stack. The all-apps button pushes a new instance of this screen with category -1.
 */
package ransomware.defender.privacylist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.ApplicationAdapter;
import ransomware.defender.data.ApplicationDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentPrivacyListBinding;
import ransomware.defender.model.ApplicationModel;
import ransomware.defender.privacydetailslist.PrivacyDetailsListFragment;
import ransomware.defender.views.CustomDivider;

public class PrivacyListFragment extends BaseFragment implements PrivacyListContract.View {

    private static final String TAG = PrivacyListFragment.class.getSimpleName();
    /**
     * Created in onCreateView and used from onResume to reload the list.
     */
    private PrivacyListPresenter mActionsListener;
    ApplicationAdapter adapter;
    /**
     * category drives both the presenter's filter and the choice of title in setAppList.
     */
    private int category, appCategory;

    private OnFragmentInteractionListener mListener;
    private FragmentPrivacyListBinding binding;

    /**
     * Opens the details screen for the tapped app by its package name through the activity's
     * fragment stack.
     */
    PrivacyItemListener listener = new PrivacyItemListener() {
        @Override
        public void onAppClicked(ApplicationModel app) {
            ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(PrivacyDetailsListFragment.newInstance(app.getPackageName()));
        }
    };

    public PrivacyListFragment() {
        // Required empty public constructor
    }

    /**
     * Used to start the fragment and passing the app category to show its apps
     * @param appCategory The app category, or -1 for all apps.
     * @return The list fragment.
     */
    public static PrivacyListFragment newInstance(int appCategory) {
        PrivacyListFragment fragment = new PrivacyListFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate and onCreateView.
        args.putInt("app_category", appCategory);

        fragment.setArguments(args);
        return fragment;
    }

    public void goBack() {
        onBackPressed();
    }

    /**
     * Pushes a new instance with category -1; that instance's setAppList then takes the default
     * branch and hides its own all-apps button.
     */
    public void goToAllApps() {
        PrivacyListFragment privacyListFragment = PrivacyListFragment.newInstance(-1);
        ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(privacyListFragment, true);
    }

    @Override
    public void hideProgress() {
        // Hides the progress view; showProgress makes it visible again.
        binding.progress.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getFragmentStack().finishFragment();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appCategory = getArguments().getInt("app_category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPrivacyListBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        // Set up the presenter
        mActionsListener = new PrivacyListPresenter(this, ApplicationDataRepositoryImplementation.getInstance());

        // When the key is missing the category falls back to -1, which the presenter treats as all
        // apps.
        category = getArguments().getInt("app_category", -1);

        binding.appsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        CustomDivider customDivider = new CustomDivider(dividerDrawable);
        binding.appsList.addItemDecoration(customDivider);

        // Starts empty; setAppList fills it, and clicks on its rows go to the listener above.
        adapter = new ApplicationAdapter(getContext(), new ArrayList<ApplicationModel>(), listener);
        binding.appsList.setAdapter(adapter);

        binding.allAppsButton.setOnClickListener(v -> goToAllApps());
        binding.goBackButton.setOnClickListener(v -> goBack());

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the details screen fetches the apps again.
        mActionsListener.getApplicationList(category);
    }

    /**
     * Apply window insets to ensure proper spacing above navigation bar
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces only the bottom padding with the navigation bar height, so repeated inset
        // passes do not add up; for example, a 48 px bar gives 48 px.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            if (binding != null && binding.bottomButtonContainer != null) {
                Insets navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int bottomInset = navInsets.bottom;

                View buttonContainer = binding.bottomButtonContainer;
                buttonContainer.setPadding(
                        buttonContainer.getPaddingLeft(),
                        binding.bottomButtonContainer.getPaddingTop(),
                        binding.bottomButtonContainer.getPaddingRight(),
                        bottomInset
                );

                Log.d(TAG, "Applied bottom padding to bottom_scan_button_container: " + bottomInset + "px");
            }
            // The insets are returned unchanged rather than consumed.
            return windowInsets;
        });
    }

    @Override
    public void setAppList(List<ApplicationModel> list) {
        try {
            switch (category) {
                case 0:
                    binding.pageTitle.setText(getActivity().getResources().getString(R.string.safe_apps_title));
                    binding.pageDescription.setText(getActivity().getResources().getString(R.string.safe_apps_description));
                    break;
                case 1:
                    binding.pageTitle.setText(getActivity().getResources().getString(R.string.low_risk_title));
                    binding.pageDescription.setText(getActivity().getResources().getString(R.string.low_risk_description));
                    break;
                case 2:
                    binding.pageTitle.setText(getActivity().getResources().getString(R.string.medium_risk_title));
                    binding.pageDescription.setText(getActivity().getResources().getString(R.string.medium_risk_description));
                    break;
                case 3:
                    binding.pageTitle.setText(getActivity().getResources().getString(R.string.high_risk_title));
                    binding.pageDescription.setText(getActivity().getResources().getString(R.string.high_risk_description));
                    break;
                default:
                    binding.pageTitle.setText(getActivity().getResources().getString(R.string.all_apps_title));
                    // This screen already shows every app, so the button that leads to all apps is
                    // hidden.
                    binding.allAppsButton.setVisibility(View.GONE);
                    binding.pageDescription.setText(getActivity().getResources().getString(R.string.all_apps_description));
                    break;
            }
            Log.e(TAG, "setAppList: " + list.size());
            adapter.setAppsList(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        binding.progress.setVisibility(View.VISIBLE);
    }


    public interface OnFragmentInteractionListener {
    }

    /**
     * Receives taps on rows of the app list, each carrying the app's model.
     */
    public interface PrivacyItemListener {
        void onAppClicked(ApplicationModel app);
    }
}
