/*
 * Shows the update screen: the definition-database version and age, the installed shield version
 * and whether it matches the latest release, with buttons that update definitions or the app. It
 * implements the view side of the update contract and forwards every request to an
 * UpdatePresenter, which answers through the set* callbacks. Each callback stores its value in a
 * field and redraws through updateView, where zero version codes and null database fields mean not
 * loaded yet. onResume asks only for values still missing, and the retained instance keeps loaded
 * values across configuration changes.
 */
package ransomware.defender.update;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Date;

import ransomware.defender.AVApplication;
import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.WindowInsetsHelper;
import ransomware.defender.data.ScanPreferencesRepositoryImplementation;
import ransomware.defender.databinding.FragmentUpdateBinding;

public class UpdateFragment extends BaseFragment implements UpdateContract.View {

    private FragmentUpdateBinding binding;

    private UpdatePresenter mActionsListener;

    /**
     * Database state from the last setDatabaseState call; null until loaded, which makes onResume
     * request it again.
     */
    private Date dbDate;
    private String dbVersion;
    /**
     * Installed and latest version codes; 0 means not loaded, which holds back the status
     * comparison in updateView and the app update button.
     */
    private int currentV;
    private int latestV;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the cached versions and database state across configuration
        // changes, so onResume skips reloading them.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUpdateBinding.inflate(inflater, container, false);

        WindowInsetsHelper.applyBottomInsets(binding.bottomUpdateAppButtonContainer);

        // A new presenter is built on each view creation and reports back to this fragment through
        // the View interface.
        mActionsListener = new UpdatePresenter(ScanPreferencesRepositoryImplementation.getInstance(), this);

        binding.buttonUpdateDefinitions.setOnClickListener(v -> {

            mActionsListener.updateEngine();

        });

        binding.buttonUpdateApp.setOnClickListener(v -> {
            // A zero code means that lookup has not answered yet; the app update is requested only
            // when both codes are known and differ, for example installed 41 and latest 42.
            if (currentV == 0 || latestV == 0) {
                Toast.makeText(getActivity(), "Version information not available.", Toast.LENGTH_SHORT).show();
            }
            else if (currentV == latestV) {
                Toast.makeText(getActivity(), "Latest version already installed", Toast.LENGTH_SHORT).show();
            }
            else {
				mActionsListener.updateApp();
			}
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavigationSelectedItem(6);

        // Only values still unknown are requested; the following updateView shows whatever is
        // already cached, blank where nothing has loaded.
        if (dbDate == null || dbVersion == null) mActionsListener.getDatabaseState();

        if (currentV == 0) mActionsListener.getInstalledAppVersion();

        if (latestV == 0) mActionsListener.getLatestAppVersion();

        updateView();
    }

    private void updateView() {

        // Any failure, such as the package lookup throwing NameNotFoundException, is printed and
        // leaves the remaining lines of the screen as they were.
        try {
            // installedVersion holds the installed package's version name. It is shown only once the
            // installed version code has loaded.
            String installedVersion = "";
            if (currentV == 0) {
                installedVersion = "";
            } else {
                // The shown text is the package's version name, while the comparison below uses
                // the numeric version codes.
                PackageInfo pinfo = AVApplication.getContext().getPackageManager().getPackageInfo(AVApplication.getContext().getPackageName(), 0);
                installedVersion = pinfo.versionName;
            }

            // A missing database version shows as an empty suffix instead of the text null that
            // string concatenation would produce.
            String shownDbVersion = dbVersion != null ? dbVersion : "";
            String firstLine1 = getString(R.string.definition_version);
            binding.textFirstLine1.setText(firstLine1 + shownDbVersion);

            String secondLine1 = getString(R.string.definition_last_update);
            secondLine1 = secondLine1 + (getLastUpdate());
            binding.textSecondLine1.setText(secondLine1);

            String firstLine2 = getString(R.string.shield_version_text) + installedVersion;
            Spannable spannable = new SpannableString(firstLine2);
            int color = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
            // Colours from where the version name first appears in the line to its end, so only
            // the version suffix is tinted when the label does not contain the same text.
            spannable.setSpan(new ForegroundColorSpan(color), firstLine2.indexOf(installedVersion), firstLine2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.textFirstLine2.setText(spannable);
            // The status text changes only once both codes are known; any difference, including an
            // installed code above the latest, counts as not installed.
            if (latestV == 0 || currentV == 0) {
                // versions not known yet, leave the status text unchanged
            }
            else if (latestV == currentV) {
                binding.textSecondLine2.setText(R.string.update_status_installed);
            } else {
                binding.textSecondLine2.setText(R.string.update_status_not_installed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getLastUpdate() {

        Date today = new Date();
        String days;

        if (dbDate != null) {
            long diff = today.getTime() - dbDate.getTime();
            // Integer division by 86,400,000 ms truncates to whole days: a database 36 hours old
            // gives 1 and shows 1 plus the days suffix, while anything under a day, or a date in
            // the future, gives 0 or less and shows today.
            long dayDiff = (diff / (24 * 60 * 60 * 1000));
            if (dayDiff <= 0) {
                days = getString(R.string.today);
            } else {
                days = dayDiff + getString(R.string.days_suffix);
            }
        } else {
            days = getString(R.string.update_unknown);
        }

        return days;
    }

    @Override
    public void setInstalledAppVersion(int version) {
        this.currentV = version;
        updateView();
    }

    @Override
    public void setLatestAppVersion(int version) { this.latestV = version; updateView(); }

    @Override
    public void setDatabaseState(String version, Date date) {
        this.dbVersion = version;
        this.dbDate = date;
        updateView();
    }

    @Override
    public void showProgress(int type) {
        // Indicator 1 belongs to the definition database and 2 to the app versions, as the
        // presenter uses them; any value other than 1 toggles the second bar.
        if (type == 1) binding.progressBar1.setVisibility(View.VISIBLE);
        else binding.progressBar2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress(int type) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the surrounding text
        // does not shift.
        if (type == 1) binding.progressBar1.setVisibility(View.INVISIBLE);
        else binding.progressBar2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void engineUpdatedCallback(boolean result) {
        // The update result is not inspected; reloading the database state refreshes the shown
        // version and date and, through its callback, hides indicator 1 that updateEngine left
        // showing.
        mActionsListener.getDatabaseState();
    }
}
