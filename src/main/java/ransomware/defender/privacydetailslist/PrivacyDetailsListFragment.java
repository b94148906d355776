/*
 * Shows one installed app's details: its icon, name, score text and a permission list that the
 * presenter has regrouped. The package name arrives through the "app" argument, is read in
 * onCreate and is passed to the presenter on every resume. The presenter answers by calling
 * setApplicationModel, which stores the model and fills the layout binding and the permission
 * adapter that onCreateView set up. The stored model is needed later by the uninstall button,
 * which hands the package to a system screen and then closes this fragment through the activity's
 * fragment stack.
 */
package ransomware.defender.privacydetailslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.PermissionAdapter;
import ransomware.defender.data.ApplicationDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentPrivacyDetailsListBinding;
import ransomware.defender.model.ApplicationModel;
import ransomware.defender.model.SystemPermission;
import ransomware.defender.privacylist.PrivacyListFragment;
import ransomware.defender.views.CustomDivider;

public class PrivacyDetailsListFragment extends BaseFragment implements PrivacyDetailsListContract.View {

    private PrivacyListFragment.OnFragmentInteractionListener mListener;
    private ApplicationModel mModel;
    private PrivacyDetailsListPresenter presenter;
    private PermissionAdapter adapter;
    private FragmentPrivacyDetailsListBinding binding;
    /**
     * Package whose details are shown; stays null when the fragment was created without arguments
     * or with a null name.
     */
    private String packageName;

    private static final String TAG = PrivacyDetailsListFragment.class.getSimpleName();

    public PrivacyDetailsListFragment() {
        // Required empty public constructor
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Used to start the fragment and passing the package name of the app to show its details
     * @param packageName The app's package name.
     * @return The details fragment.
     */
    public static PrivacyDetailsListFragment newInstance(@Nullable String packageName) {
        Bundle args = new Bundle();
        // The key "app" has to match the one onCreate reads back, or packageName stays null.
        args.putString("app", packageName);

        PrivacyDetailsListFragment fragment = new PrivacyDetailsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until setApplicationModel has stored a model. Models of type 0 open the system
     * settings page for the package instead of the delete prompt; both use a "package:" URI built
     * from the model's package name.
     */
    private void uninstall() {
        if (mModel == null) return;

        String action = Intent.ACTION_DELETE;
        if (mModel.getType() == 0) action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri packageUri = Uri.parse("package:" + mModel.getPackageName());
        intent.setData(packageUri);
        requireContext().startActivity(intent);

        // Sets the repository's shared cache-dirty flag and closes this screen right after
        // launching the system screen, without waiting for any result from it.
        ApplicationDataRepositoryImplementation.mCacheIsDirty = true;
        ((MainActivity) requireActivity()).getFragmentStack().finishFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Pops this fragment from the activity's fragment stack and returns true to report the back
     * press as handled; goBack routes through here.
     */
    @Override
    public boolean onBackPressed() {
        ((MainActivity) requireActivity()).getFragmentStack().finishFragment();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the public constructor is used directly, which leaves
        // packageName null.
        if (getArguments() != null) {
            packageName = getArguments().getString("app");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentPrivacyDetailsListBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        // The presenter is built here, so it exists before onResume uses it; each new view gets a
        // fresh presenter bound to the shared repository instance.
        presenter = new PrivacyDetailsListPresenter(this, ApplicationDataRepositoryImplementation.getInstance());

        binding.appDetailsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        CustomDivider customDivider = new CustomDivider(dividerDrawable);
        binding.appDetailsList.addItemDecoration(customDivider);

        // Starts empty; setApplicationModel fills it once the model has loaded.
        adapter = new PermissionAdapter(getContext(), new ArrayList<SystemPermission>());
        binding.appDetailsList.setAdapter(adapter);

        // Hides the uninstall button when the details are for this app itself; the match ignores
        // case, and a null packageName never matches.
        if (requireContext().getPackageName().equalsIgnoreCase(packageName)) {
            binding.uninstallApp.setVisibility(View.GONE);
        }

        binding.uninstallApp.setOnClickListener(v -> uninstall());
        binding.goBackButton.setOnClickListener(v -> goBack());

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy; the insets listener checks for null
        // before using it.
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
        // Reloads the model every time the screen comes back to the foreground, not only on first
        // display.
        presenter.getApplicationModel(packageName);
    }

    /**
     * Apply window insets to ensure proper spacing above navigation bar
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the button container's bottom padding with the navigation bar height and keeps
        // the other sides, so repeated inset passes do not add up; a 48 px bar gives 48 px bottom
        // padding.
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
    public void setApplicationModel(ApplicationModel mModel) {
        try {
            this.mModel = mModel;
            binding.detailsAppIcon.setImageDrawable(mModel.getIcon());
            binding.detailsAppName.setText(mModel.getName());
            String points = getString(R.string.score)+ mModel.getPoints();
            if (mModel.getSource() == null && mModel.getType() != 0)
                points = points + getString(R.string.app_from_unknown_source_warning);

            binding.detailsAppDescription.setText(points);

            // An empty list here means the presenter found no permissions of level 0 or 1; the
            // warning is shown and the adapter keeps whatever it held before.
            if (mModel.getPermissionsList().isEmpty())
                binding.noPermissionsWarning.setVisibility(View.VISIBLE);
            else {
                binding.noPermissionsWarning.setVisibility(View.GONE);
                adapter.setSystemPermissions(mModel.getPermissionsList());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    public interface OnFragmentInteractionListener {
    }

}
