/*
 * Shows a summary of installed apps by privacy risk and opens filtered app lists from it.
 * onCreateView inflates the binding, builds a PrivacyMainPresenter over the shared
 * application-data repository, and wires five buttons that each push a PrivacyListFragment through
 * MainActivity's fragment stack. Each onResume selects navigation item 5 and asks the presenter
 * for statistics. The presenter toggles progress and calls setAppStatistics, which stores the
 * statistics and rewrites the diagram and button labels. The binding lives from onCreateView until
 * onDestroyView clears it, and the progress methods check for that.
 */
package ransomware.defender.privacymain;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.data.ApplicationDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentPrivacyMainBinding;
import ransomware.defender.model.AppStatistics;
import ransomware.defender.privacylist.PrivacyListFragment;

public class PrivacyMainFragment extends BaseFragment implements PrivacyMainContract.View {

    private static final String TAG = PrivacyMainFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private PrivacyMainPresenter mActionsListener;
    private FragmentPrivacyMainBinding binding;
    private AppStatistics statistic;
    /**
     * Relative size of the count-and-level part of each risk button's label; 1.1 draws it 10%
     * larger than the rest.
     */
    private float textSizeFactor = 1.1f;

    public PrivacyMainFragment() {
    }

    /**
     * The five go-to methods differ only in the argument given to PrivacyListFragment.newInstance:
     * -1 here, then 3, 1, 2 and 0. Each casts the host activity to MainActivity, so the fragment
     * must be attached to one.
     */
    public void goToAllApps() {
        (((MainActivity) getActivity())).getFragmentStack().presentFragmentAnimate(PrivacyListFragment.newInstance(-1));
    }

    public void goToHighRisk() {
        (((MainActivity) getActivity())).getFragmentStack().presentFragmentAnimate(PrivacyListFragment.newInstance(3));
    }

    public void goToLowRisk() {
        (((MainActivity) getActivity())).getFragmentStack().presentFragmentAnimate(PrivacyListFragment.newInstance(1));
    }

    public void goToMediumRisk() {
        (((MainActivity) getActivity())).getFragmentStack().presentFragmentAnimate(PrivacyListFragment.newInstance(2));
    }

    public void goToSafeApps() {
        (((MainActivity) getActivity())).getFragmentStack().presentFragmentAnimate(PrivacyListFragment.newInstance(0));
    }

    /**
     * Fills every label from the stored statistics inside one try. A throw from a null statistic,
     * a cleared binding or an app total of 0 (division by zero) is printed, and the labels after
     * the failing step keep their old text.
     */
    private void refreshView() {
        try {
            // Integer percentage, truncated: 7 high-risk apps out of 40 gives 700 / 40 = 17.
            binding.customDiagram.setProgress(statistic.getHighRiskApps() * 100 / statistic.getAllApps());

            String allButtonText = statistic.getHighRiskApps() + " " + getString(R.string.high)
                    + "\n" + getString(R.string.risk_apps);
            Spannable spannablePass = new SpannableString(allButtonText);
            // The span ends one before the first occurrence of risk_apps' first letter, so it
            // covers the count, the space and the level word, but not the newline. Example: count
            // 3, a four-letter word, and a letter not seen earlier. The letter is found at index
            // 7, the end is 6 (exclusive), and indexes 0 to 5 are enlarged.
            spannablePass.setSpan(
                    new RelativeSizeSpan(textSizeFactor), 0,
                    allButtonText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.highRiskButtonText.setText(spannablePass);

            allButtonText = statistic.getMediumRiskApps() + " " + getString(R.string.medium)
                    + "\n" + getString(R.string.risk_apps);
            spannablePass = new SpannableString(allButtonText);
            spannablePass.setSpan(
                    new RelativeSizeSpan(textSizeFactor), 0,
                    allButtonText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.mediumRiskButtonText.setText(spannablePass);

            allButtonText = statistic.getLowRiskApps() + " " + getString(R.string.low)
                    + "\n" + getString(R.string.risk_apps);
            spannablePass = new SpannableString(allButtonText);
            spannablePass.setSpan(
                    new RelativeSizeSpan(textSizeFactor), 0,
                    allButtonText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.lowRiskButtonText.setText(spannablePass);

            // The safe-apps and all-apps labels are plain text with no enlarged part.
            allButtonText = statistic.getSafeApps() + " " + getString(R.string.safe_apps);
            binding.safeAppsButton.setText(allButtonText);

            allButtonText = getString(R.string.see_all) + " " + statistic.getAllApps() + " "
                    + getString(R.string.installed_apps);
            binding.allAppsButton.setText(allButtonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentPrivacyMainBinding.inflate(inflater, container, false);

        View view = binding.getRoot();
        // A new presenter is made with each view, holding this fragment as the view it reports to.
        mActionsListener = new PrivacyMainPresenter(this, ApplicationDataRepositoryImplementation.getInstance());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The measured size is only logged, as pixels divided by density: 1080 px at density 2.625
        // logs about 411.4.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = getResources().getDisplayMetrics().density;
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        Log.e(TAG, "onCreateView: width: " + (width / density) + ", height: " + (height / density));

        binding.highRiskButton.setOnClickListener(v -> goToHighRisk());
        binding.mediumRiskButton.setOnClickListener(v -> goToMediumRisk());
        binding.lowRiskButton.setOnClickListener(v -> goToLowRisk());
        binding.safeAppsButton.setOnClickListener(v -> goToSafeApps());
        binding.allAppsButton.setOnClickListener(v -> goToAllApps());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding drops the view references. Later progress calls see null and do
        // nothing, and refreshView's throw is caught.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavigationSelectedItem(5);
        // Statistics are reloaded on every resume, so counts that changed elsewhere show on
        // return. The presenter already exists here, because onCreateView runs before onResume.
        mActionsListener.getAppStatistics();
    }

    @Override
    public void setAppStatistics(AppStatistics statistic) {
        this.statistic = statistic;
        refreshView();
    }

    @Override
    public void showProgress() {
        // Skipped when the view is gone, so a late presenter callback does nothing.
        if (binding != null) {
            binding.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (binding != null) {
            binding.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pad the bottom button container by the navigation bar inset
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Inset passes can arrive after onDestroyView, so the binding is checked first.
            if (binding != null && binding.bottomButtonContainer != null) {
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                View container = binding.bottomButtonContainer;
                // The bottom padding is replaced by the inset rather than added to, so repeated
                // inset passes do not stack. The other three sides are kept as they were.
                container.setPadding(
                        container.getPaddingLeft(),
                        container.getPaddingTop(),
                        container.getPaddingRight(),
                        bottomInset
                );
                Log.d(TAG, "Applied bottom padding to bottom_scan_button_container: " + bottomInset + "px");
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    public interface OnFragmentInteractionListener {
    }
}
