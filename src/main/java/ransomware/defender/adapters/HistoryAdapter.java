/*
 * Shows scan reports as history rows with date, time, duration and threat count, and hides every
 * report flagged as deleted. Both the constructor and setReports pass the incoming list through
 * filterDeletedReports. The adapter therefore keeps its own filtered list, and positions refer to
 * that list, not to the caller's. Each row's checkbox toggles the report's selected flag and tells
 * HistoryFragment.HistoryItemListener about the change, while the rest of the row opens the report
 * through the same listener.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.databinding.HistorySingleRowLayoutBinding;
import ransomware.defender.history.HistoryFragment;
import ransomware.defender.model.ReportModel;
import ransomware.defender.utilities.Utilities;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemHolder> {

    private final static String TAG = "HistoryAdapter";
    private final HistoryFragment.HistoryItemListener listener;
    private List<ReportModel> reports;
    private Context context;

    public HistoryAdapter(Context context, List<ReportModel> reports, HistoryFragment.HistoryItemListener listener) {
        this.listener = listener;
        this.context = context;
        this.reports = filterDeletedReports(reports);
    }

    /**
     * Builds a new list of the reports whose deleted flag is false, keeping their order. For
     * example, three reports with the second one deleted give a two-item list. The input must not
     * be null.
     */
    private List<ReportModel> filterDeletedReports(List<ReportModel> reports) {
        List<ReportModel> filteredReports = new ArrayList<>();
        for (final ReportModel model : reports) {
            if (!model.isDeleted()) {
                filteredReports.add(model);
            }
        }
        return filteredReports;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the report's id as the item id; RecyclerView treats these ids as stable only when
        // setHasStableIds(true) has been called on the adapter.
        return reports.get(position).getId();
    }

    /**
     * Returns the filtered list, so callers see only reports that are not deleted.
     */
    public List<ReportModel> getReports() {
        return reports;
    }

    public void setReports(final List<ReportModel> reports) {
        this.reports = filterDeletedReports(reports);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryItemHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: ");
        final ReportModel model = reports.get(position);
        holder.getBinding().scanDate.setText(Utilities.getLocalDate(model.getCreatedAt()));
        holder.getBinding().scanTime.setText(Utilities.getLocalTime(model.getCreatedAt()));
        holder.getBinding().scanDuration.setText(Utilities.getReadableTime(model.getScanDuration()));
        // The count is joined with a space so that setText receives a String; an int argument
        // would be read as a resource id.
        holder.getBinding().issues.setText(model.getThreatsFound() + " ");
        holder.getBinding().checkBoxDelete.setChecked(model.isSelected());

        holder.getBinding().checkBoxDelete.setOnClickListener(v -> {
            // The new state is derived from the model rather than from the checkbox, so the model
            // flag stays the source of truth.
            boolean isChecked = !model.isSelected();
            model.setSelected(isChecked);

            if (isChecked) {
                listener.onSelectReportClick(model);
            } else {
                listener.onDeselectReportClick(model);
            }
        });

        holder.getBinding().clickableArea.setOnClickListener(v -> listener.onReportClick(model));
    }

    @Override
    @NonNull
    public HistoryItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HistorySingleRowLayoutBinding binding = HistorySingleRowLayoutBinding.inflate(LayoutInflater.from(context), parent, false);
        return new HistoryItemHolder(binding);
    }

    static class HistoryItemHolder extends RecyclerView.ViewHolder {
        private final HistorySingleRowLayoutBinding binding;

        public HistoryItemHolder(HistorySingleRowLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public HistorySingleRowLayoutBinding getBinding() {
            return binding;
        }
    }
}
