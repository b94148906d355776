/*
 * Screen that lists saved scan reports and lets the user select them, delete them and prune old
 * ones automatically. onCreateView builds a HistoryPresenter over the report repository and wires
 * up the RecyclerView adapter and the buttons. onResume then either prunes by the stored history
 * option or just loads the reports. Each deletion ends in deletionFinished, which reloads the list
 * through the presenter into setHistoryData. The select-all checkbox and the per-item callbacks
 * share the selectedAll flag and change the selected flags of the adapter's models in place.
 */
package ransomware.defender.history;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

import ransomware.defender.AVApplication;
import ransomware.defender.BaseFragment;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.HistoryAdapter;
import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.databinding.FragmentHistoryBinding;
import ransomware.defender.dialogs.HistoryOptionsDialog;
import ransomware.defender.model.ReportModel;
import ransomware.defender.scanreport.ScanReportHistoryFragment;
import ransomware.defender.views.CustomDivider;

public class HistoryFragment extends BaseFragment implements HistoryContract.View, HistoryOptionsDialog.HistoryOptionDialogListener {
    private static final String TAG = HistoryFragment.class.getSimpleName();

    private FragmentHistoryBinding binding;

    private HistoryAdapter adapter;

    private HistoryPresenter mActionsListener;

    private Dialog historyOptionsDialog;

    /**
     * checkItems sets it after every change of the select-all box, and onDeselectReportClick
     * clears it; while it is true, unchecking the box clears every item.
     */
    private boolean selectedAll;

    /**
     * Changes the selected flag on the adapter's own models and redraws the rows. Checking the box
     * selects all; unchecking it clears all only while selectedAll is true.
     */
    public void checkItems(boolean isChecked) {
        if (adapter != null) {
            List<ReportModel> reports = adapter.getReports();

            if (isChecked) {
                for (int i = 0; i < reports.size(); i++) {
                    reports.get(i).setSelected(true);
                }
            } else {
                if (selectedAll) {
                    for (int i = 0; i < reports.size(); i++) {
                        reports.get(i).setSelected(false);
                    }
                }
            }
            // Set after either branch, so the next uncheck clears every item unless
            // onDeselectReportClick resets the flag first.
            selectedAll = true;

            // A full refresh is used because any number of rows may have changed.
            adapter.notifyDataSetChanged();


        }
    }

    public void deleteSelected() {
        // Passes every loaded report; which ones to delete is carried by each model's selected
        // flag.
        mActionsListener.deleteReports(adapter.getReports());
    }

    @Override
    public void deletionFinished(int itemsCount) {
        // Unchecking fires checkItems(false), which clears all selections while selectedAll is
        // true, before the reload replaces the list.
        binding.checkBoxSelectAll.setChecked(false);
        // Reloads so the removed reports disappear; the result arrives in setHistoryData.
        mActionsListener.getReports();
    }

    @Override
    public int getHistoryOption() {
        SharedPreferences sp = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // -1 means no option has been stored yet; onResume then only loads the reports.
        return sp.getInt("current_history_option", -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as selectedAll
        // survive, while onCreateView still builds a new adapter and presenter.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoryBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();
        // A new presenter is made each time the view is created; the repository gets the
        // application context, not the activity.
        mActionsListener = new HistoryPresenter(new ReportDataRepositoryImplementation(AVApplication.getContext()), this);

        binding.reportsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomDivider customDivider = new CustomDivider(ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable));
        binding.reportsList.addItemDecoration(customDivider);

        // Starts empty; setHistoryData fills it after onResume triggers a load or a prune.
        adapter = new HistoryAdapter(getActivity(), new ArrayList<>(0), mHistoryItemListener);
        binding.reportsList.setAdapter(adapter);

        binding.checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkItems(isChecked);
            }
        });
        binding.deleteHistory.setOnClickListener(v -> deleteSelected());
        binding.changeHistory.setOnClickListener(v -> openSelectDialog());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (binding.reportsList != null) {
            binding.reportsList.setAdapter(null);
        }

        // Dismiss dialog if it's showing
        if (historyOptionsDialog != null && historyOptionsDialog.isShowing()) {
            historyOptionsDialog.dismiss();
            historyOptionsDialog = null;
        }

        // Nulled so that a late repository callback finds no adapter in setHistoryData and drops
        // the data.
        adapter = null;

        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(4);
        // With a stored option the prune runs first, and its deletionFinished callback reloads the
        // list, so getReports is only called here when no option is set.
        int historyOption = getHistoryOption();

        if (historyOption > -1) {
            mActionsListener.deleteReportsBefore(historyOption);
        } else {
            mActionsListener.getReports();
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apply insets to take system navigation bar into account
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (binding != null && binding.bottomButtonContainer != null) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                // Add bottom padding to account for system navigation bar
                binding.bottomButtonContainer.setPadding(
                        binding.bottomButtonContainer.getPaddingLeft(),
                        binding.bottomButtonContainer.getPaddingTop(),
                        binding.bottomButtonContainer.getPaddingRight(),
                        systemBars.bottom
                );
                Log.d(TAG, "Applied bottom padding to bottom_scan_button_container: " + systemBars.bottom + "px");
            }
            return insets;
        });
    }

    public void openSelectDialog() {
        // The dialog is not shown when the activity is missing or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The fragment itself is the dialog's HistoryOptionDialogListener and implements its
            // getHistoryOption and setHistoryOption.
            HistoryOptionsDialog dialog = HistoryOptionsDialog.newInstance(this);
            dialog.show(getFragmentManager(), "HistoryOptionsDialog");
        }
    }

    @Override
    public void setHistoryData(List<ReportModel> models) {
        // The adapter is null after onDestroyView, so data that arrives late is dropped.
        if (adapter != null) {
            adapter.setReports(models);
        }
    }

    @Override
    public void setHistoryOption(int id) {
        // apply() writes to disk asynchronously, but getHistoryOption sees the new value at once;
        // an id of -1 is stored but starts no cleanup.
        SharedPreferences sp = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("current_history_option", id);
        editor.apply();

        // Immediately trigger history cleanup when option is selected
        if (id > -1) {
            mActionsListener.deleteReportsBefore(id);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    /**
     * Callbacks from the report rows; the adapter receives mHistoryItemListener in onCreateView.
     */
    public interface HistoryItemListener {

        void onDeselectReportClick(ReportModel model);

        void onReportClick(ReportModel model);

        void onSelectReportClick(ReportModel model);
    }

    HistoryItemListener mHistoryItemListener = new HistoryItemListener() {
        @Override
        public void onDeselectReportClick(ReportModel model) {
            // Clearing the flag before unchecking matters: the uncheck fires checkItems(false),
            // which then skips clearing the other items. For example, with three reports all
            // selected, deselecting one leaves the other two selected.
            if (selectedAll) {
                selectedAll = false;
                binding.checkBoxSelectAll.setChecked(false);
            }
        }

        @Override
        public void onReportClick(ReportModel model) {
            ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanReportHistoryFragment.newInstance(model));
        }

        @Override
        public void onSelectReportClick(ReportModel model) {
            // Counts the selected models and checks select-all once all of them are selected;
            // checking it fires checkItems(true), which selects every model again. An empty list
            // never checks the box.
            List<ReportModel> list = adapter.getReports();

            int counter = 0;

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    counter = counter + 1;
                }

                // Tested inside the loop, but it can only match on the last pass; for example,
                // with three selected reports the counter reaches 3 at index 2.
                if (counter == list.size()) {
                    binding.checkBoxSelectAll.setChecked(true);
                }
            }

        }
    };
}
