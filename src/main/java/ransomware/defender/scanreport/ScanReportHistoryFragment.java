/*
 * Shows one report from scan history with its date, file count, scan type and threat list.
 * onCreateView builds a ScanReportPresenter over a repository using the application context. It
 * loads the report named by the report_id argument, or the last report when no id was given.
 * setReportData fills the summary lines and then asks the presenter for that report's threats,
 * which arrive in setThreatsData and go straight to the adapter. The progress callbacks are empty,
 * so no loading state is ever shown.
 */
package ransomware.defender.scanreport;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.AVApplication;
import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.ReportHistoryAdapter;
import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentScanHistoryReportBinding;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.utilities.Utilities;
import ransomware.defender.views.CustomDivider;

public class ScanReportHistoryFragment extends BaseFragment implements ScanReportContract.View {

    private static final String TAG = ScanReportFragment.class.getSimpleName();

    private FragmentScanHistoryReportBinding binding;
    private ReportHistoryAdapter adapter;

    private ScanReportPresenter mActionsListener;

    public ScanReportHistoryFragment() {
    }

    public static ScanReportHistoryFragment newInstance(@Nullable ReportModel reportModel) {
        Bundle args = new Bundle();
        // without a report the fragment falls back to the last report
        if (reportModel != null)
            args.putLong("report_id", reportModel.getId());
        ScanReportHistoryFragment fragment = new ScanReportHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance when the activity is re-created, so its arguments and
        // fields stay with it.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentScanHistoryReportBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The repository gets the application context rather than the activity.
        mActionsListener = new ScanReportPresenter(new ReportDataRepositoryImplementation(AVApplication.getContext()), this);

        binding.threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        CustomDivider customDivider = new CustomDivider(divider);
        binding.threatsList.addItemDecoration(customDivider);
        // The adapter starts with an empty list and is filled when the threats load.
        adapter = new ReportHistoryAdapter(getActivity(), new ArrayList<>(0));
        binding.threatsList.setAdapter(adapter);

        // Only -1 means no report here, so an id of 0 is still passed to getReport, whereas
        // ScanReportFragment needs an id above zero.
        if (getArguments() != null && getArguments().getLong("report_id", -1) != -1)
            mActionsListener.getReport(getArguments().getLong("report_id"));
        else
            mActionsListener.getLastReport();

        return root;
    }

    @Override
    public void onResume() {
        // The host is cast to MainActivity without a check, so this screen must run inside a
        // MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Left empty, so the showProgress and hideProgress calls made by the presenter have no visible
     * effect here.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setReportData(ReportModel report) {
        // A null report is ignored and the previous content stays, unlike ScanReportFragment,
        // which shows a no-data message.
        if (binding == null || report == null) {
            return;
        }
        try {
            String reportScanType = "";
            // Scan types 0 to 3 each pick a label; any other value leaves the label empty, so the
            // third line starts with the count.
            switch (report.getScanType()) {
                case 0:
                    reportScanType = getString(R.string.history_scheduled_scan);
                    break;
                case 1:
                    reportScanType = getString(R.string.history_on_demand_scan);
                    break;
                case 2:
                    reportScanType = getString(R.string.history_real_time_scan);
                    break;
                case 3:
                    reportScanType = getString(R.string.history_custom_scan);
                    break;
            }

            // Date and time both come from the same created-at value and are joined with one
            // space.
            String reportCreateDate = Utilities.getLocalDate(report.getCreatedAt()) +
                    " " + Utilities.getLocalTime(report.getCreatedAt());
            binding.reportFirstLine.setText(reportCreateDate);

            String filesScanned = report.getFileCount() + getString(R.string.files_scanned);
            binding.reportSecondLine.setText(filesScanned);

            // No separators are added; for example, an on-demand scan with 2 threats gives the
            // on-demand label, then 2, then the issues text.
            String scanTypeIssues = reportScanType + report.getThreatsFound() + getString(R.string.issues_history);
            binding.reportThirdLine.setText(scanTypeIssues);

            // The icon shows only whether any threats were found, not whether they have since been
            // resolved.
            if (report.getThreatsFound() > 0) {
                binding.reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
            } else {
                binding.reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_no));
            }

            // Threats are requested only after the summary is filled, and only for a non-null
            // report.
            mActionsListener.getThreats(report.getId());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setThreatsData(List<ThreatModel> threats) {
        // The list goes straight to the adapter, with no null or binding check.
        adapter.setThreatsList(threats);
    }

    @Override
    public void refreshData() {
        // Reloads the last report, not the one this screen was opened with.
        mActionsListener.getLastReport();
    }

}
