/*
 * Shows one scan report and its threats, and lets the user ignore or delete the selected threats.
 * onCreateView builds a ScanReportPresenter over the report repository. It then asks for a
 * specific report when the report_id argument is positive, redraws the held report if there is
 * one, or else loads the last report. The presenter answers through the View methods:
 * setReportData stores the report, redraws and requests its threats, and setThreatsData fills the
 * adapter and redraws again. Resolving threats goes through the presenter, whose callback calls
 * refreshData and so reloads the last report.
 */
package ransomware.defender.scanreport;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.BackStack;
import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.ReportAdapter;
import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentScanReportBinding;
import ransomware.defender.main.MainFragment;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.views.CustomDivider;

public class ScanReportFragment extends BaseFragment implements ScanReportContract.View {

    private static final String TAG = ScanReportFragment.class.getSimpleName();

    private FragmentScanReportBinding binding;
    private ReportAdapter adapter;

    private ScanReportPresenter mActionsListener;
    private ReportModel mReport;
    /**
     * Starts empty and is handed to the adapter when the view is built; setThreatsData replaces it
     * with each loaded list.
     */
    private List<ThreatModel> mThreatList = new ArrayList<>(0);

    /**
     * Passed to the ReportAdapter; the interface declares no methods, so this instance adds no
     * behaviour.
     */
    ReportItemListener mReportItemListener = new ReportItemListener() {

    };

    public interface ReportItemListener {

    }

    public static ScanReportFragment newInstance() {
        return new ScanReportFragment();
    }

    /**
     * An id of zero or below attaches no arguments, so onCreateView falls back to the held or last
     * report; for example, newInstance(0) behaves like newInstance().
     */
    public static ScanReportFragment newInstance(long id) {
        ScanReportFragment srf = new ScanReportFragment();
        if (id > 0) {
            Bundle b = new Bundle();
            b.putLong("report_id", id);
            srf.setArguments(b);
        }
        return srf;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentScanReportBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // A new presenter is built with each view and reports back to this fragment as its View.
        mActionsListener = new ScanReportPresenter(new ReportDataRepositoryImplementation(getActivity()), this);

        binding.threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        CustomDivider customDivider = new CustomDivider(divider);
        binding.threatsList.addItemDecoration(customDivider);
        adapter = new ReportAdapter(getActivity(), mThreatList, mReportItemListener);
        binding.threatsList.setAdapter(adapter);

        Log.i("MOJ_DEBUG: ", "|ScanReportFragment| onCreateView() isScanReportShown: " + ScanReportPresenter.isScanReportShown);

        // -1 stands for no id; only an id above zero counts as a request for that report.
        long id = -1;
        Bundle args = getArguments();
        if (args != null)
            id = getArguments().getLong("report_id", -1);
        if (id > 0) {
            Log.i(TAG, "onCreateView: loading reportId=" + id);
            mActionsListener.getReport(id);
        } else if (mReport != null) {
            // mReport is not cleared in onDestroyView, so a recreated view redraws the held report
            // without loading it again.
            displayData();
        } else {
            Log.i(TAG, "onCreateView: loading last report");
            mActionsListener.getLastReport();
        }

        // The ignore and delete buttons act on the adapter's current selection; the third button
        // returns to the main screen.
        binding.deleteThreats.setOnClickListener(v -> deleteSelectedThreats());
        binding.ignoreThreats.setOnClickListener(v -> ignoreSelectedThreats());
        binding.backToMain.setOnClickListener(v -> goToLastReport());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host gets its navigation selection updated, so other hosts cause no
        // cast failure.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setNavigationSelectedItem(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later presenter callbacks, which check for a null binding, skip UI work
        // once the view is gone.
        binding = null;
    }

    @Override
    public void showProgress() {
        if (binding == null) {
            return;
        }
        // Progress reuses the error text view, so every other section is hidden first.
        hideReportContent();
        binding.errorMessage.setVisibility(View.VISIBLE);
        binding.errorMessage.setText(R.string.initializing_please_wait);
    }

    @Override
    public void hideProgress() {
        if (binding == null) {
            return;
        }
        binding.errorMessage.setVisibility(View.GONE);
    }


    @Override
    public void setReportData(ReportModel report) {
        if (binding == null) {
            return;
        }
        // A null report still redraws, so the no-data message replaces any earlier content.
        if (report == null) {
            Log.w(TAG, "setReportData: report == null");
            mReport = null;
            displayData();
            return;
        }
        mReport = report;

        Log.i(TAG, "setReportData: id=" + report.getId() + " threats=" + report.getThreatsFound() + " files=" + report.getFileCount());

        // Drawing before the threat load shows the summary at once; getThreats later leads to
        // setThreatsData, which redraws again.
        displayData();
        mActionsListener.getThreats(report.getId());
    }

    @Override
    public void setThreatsData(List<ThreatModel> threats) {
        if (binding == null) {
            return;
        }
        // A null list becomes an empty one, so the adapter and size() get a valid list.
        if (threats == null) {
            threats = new ArrayList<>(0);
        }
        try {
            mThreatList = threats;
            adapter.setThreatsList(threats);
            Log.i(TAG, "setThreatsData: threats loaded=" + threats.size());
        } catch (Exception e) {
            Log.e(TAG, "setThreatsData error", e);
        }
        displayData();
    }

    @Override
    public void refreshData() {
        mActionsListener.getLastReport();
    }

    /**
     * Picks one state in order: no report shows the no-data message, a deleted report shows the
     * deleted message, zero threats shows the no-issues panel with file count and back button, and
     * anything else shows the issues panel. Everything is hidden first so only the chosen section
     * shows, and any exception is printed rather than thrown.
     */
    private void displayData() {
        try {
            hideReportContent();
            if (mReport == null) {
                binding.errorMessage.setVisibility(View.VISIBLE);
                binding.errorMessage.setText(R.string.no_data_available);
            } else if (mReport.isDeleted()) {
                binding.errorMessage.setVisibility(View.VISIBLE);
                binding.errorMessage.setText(R.string.last_report_deleted);
            } else if (mReport.getThreatsFound() == 0) {
                binding.lastPresentNoIssues.setVisibility(View.VISIBLE);

                String reportScansReports;
                reportScansReports = mReport.getFileCount() + getString(R.string.files_scanned);
                binding.reportSecondLineNoIssues.setText(reportScansReports);

                binding.backToMain.setVisibility(View.VISIBLE);
            } else {
                binding.lastPresent.setVisibility(View.VISIBLE);
                binding.reportIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_issues_found));

                String reportIssuses;
                String reportScansReports;
                String reportDangerMessage;

                reportIssuses = mReport.getThreatsFound() + getString(R.string.issues_found);
                reportScansReports = mReport.getFileCount() + getString(R.string.files_scanned);
                reportDangerMessage = getString(R.string.you_are_in_danger);

                binding.reportFirstLine.setText(reportIssuses);
                binding.reportFirstLine.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark));

                binding.reportSecondLine.setText(reportScansReports);
                binding.reportSecondLine.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));

                binding.reportThirdLine.setText(reportDangerMessage);

                // Unhandled threats decide which buttons show: 5 found with 2 deleted and 3
                // ignored leaves 0 and shows the back button, while 5 found with 1 deleted and 1
                // ignored leaves 3 and shows the ignore/delete buttons.
                Integer remainingThreats = mReport.getThreatsFound() - (mReport.getThreatsDeleted() + mReport.getThreatsIgnored());

                if (remainingThreats == 0) {
                    binding.backToMain.setVisibility(View.VISIBLE);
                } else {
                    binding.ignoreDeleteButtons.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideReportContent() {
        if (binding == null) {
            return;
        }
        binding.errorMessage.setVisibility(View.GONE);
        binding.lastPresent.setVisibility(View.GONE);
        binding.lastPresentNoIssues.setVisibility(View.GONE);
        binding.ignoreDeleteButtons.setVisibility(View.GONE);
        binding.backToMain.setVisibility(View.GONE);
    }

    /**
     * Gives each selected threat the first of its possible actions, then hands the whole batch to
     * the presenter; an empty selection is still passed to resolveItems.
     */
    public void ignoreSelectedThreats() {

        List<ThreatModel> selected = adapter.getSelected();

        for (ThreatModel threat : selected) {
            threat.setAction(threat.getPossibleActions()[0]);
        }
        mActionsListener.resolveItems(selected);
    }


    /**
     * Same flow as ignoreSelectedThreats, but with the second of each threat's possible actions.
     */
    public void deleteSelectedThreats() {

        List<ThreatModel> selected = adapter.getSelected();

        for (ThreatModel threat : selected) {
            threat.setAction(threat.getPossibleActions()[1]);
        }
        mActionsListener.resolveItems(selected);
    }

    /**
     * Pops the back stack down to MainFragment and then presents a new MainFragment on top.
     */
    public void goToLastReport() {
        Log.i(TAG, "goToLastReport");
        BackStack bs = BackStack.getInstance();
        bs.popTo(MainFragment.class, false);
        bs.presentFragment(MainFragment.newInstance(), null, true, 0, 0, false);
    }

    /**
     * Package-level access to the presenter for ThreatResolveDismissListener; the result is null
     * until onCreateView has run.
     */
    static ScanReportPresenter presenterOf(ScanReportFragment fragment) {
        return fragment.mActionsListener;
    }
}
