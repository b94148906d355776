/*
 * Shows the threats of a past report as read-only rows, each with a name, a description and the
 * description of the action taken. No listeners are attached, so the rows do not react to taps.
 * setThreatsList swaps the list reference and forces a full rebind.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ransomware.defender.databinding.ReportHistorySingleRowLayoutBinding;
import ransomware.defender.model.ThreatModel;

public class ReportHistoryAdapter extends RecyclerView.Adapter<ReportHistoryAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, so changes to the caller's list appear after the next notify call.
     */
    private List<ThreatModel> threatsList;

    public ReportHistoryAdapter(Context context, List<ThreatModel> threatsList) {
        this.threatsList = threatsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return threatsList.size();
    }

    public void setThreatsList(List<ThreatModel> threatsList) {
        this.threatsList = threatsList;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final ThreatModel threatModel = threatsList.get(position);
        holder.getBinding().threatTitle.setText(threatModel.getName());
        holder.getBinding().threatDescription.setText(threatModel.getDescription());
        // Every row shows the action label, unlike ReportAdapter, which shows a checkbox for
        // threats with no action taken.
        holder.getBinding().resolvedLabel.setText(threatModel.getActionDescription());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        ReportHistorySingleRowLayoutBinding binding = ReportHistorySingleRowLayoutBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MyViewHolder(binding);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ReportHistorySingleRowLayoutBinding binding;

        public MyViewHolder(@NonNull ReportHistorySingleRowLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ReportHistorySingleRowLayoutBinding getBinding() {
            return binding;
        }
    }
}
