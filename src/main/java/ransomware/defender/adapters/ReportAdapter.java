/*
 * Lists the threats from a scan report. A threat with no action taken yet shows a checkbox that
 * toggles its selected flag, while a handled threat shows a label with its action description
 * instead. getSelected collects the threats whose flag is set, so the checkboxes pass selection
 * back to the caller only through the models.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.databinding.ReportSingleRowLayoutBinding;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.scanreport.ScanReportFragment;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder> {

    /**
     * setThreatsList changes this list in place, so the list passed to the constructor is cleared
     * and refilled as well.
     */
    private List<ThreatModel> threatsList;
    private final ScanReportFragment.ReportItemListener listener;
    private Context context;

    public ReportAdapter(Context context, List<ThreatModel> threatsList, ScanReportFragment.ReportItemListener listener) {
        this.threatsList = threatsList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return threatsList.size();
    }

    /**
     * Keeps list order, and returns an empty list when no threat is selected.
     */
    public List<ThreatModel> getSelected() {
        List<ThreatModel> models = new ArrayList<>();
        for (ThreatModel model : threatsList) {
            if (model.isSelected()) models.add(model);
        }
        return models;
    }

    public void setThreatsList(List<ThreatModel> threatsList) {
        // The contents are replaced in place instead of swapping the reference, so any other
        // holder of the original list sees the new items.
        this.threatsList.clear();
        this.threatsList.addAll(threatsList);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ReportAdapter.MyViewHolder holder, int position) {
        final ThreatModel threatModel = threatsList.get(position);
        // Holders are not recycled, so leftover checkbox or label state from another threat cannot
        // carry over into this row.
        holder.setIsRecyclable(false);
        holder.getBinding().threatTitle.setText(threatModel.getName());
        holder.getBinding().threatDescription.setText(threatModel.getDescription());

        if (threatModel.getAction() == ThreatModel.USER_ACTION.NO_ACTION) {
            holder.getBinding().resolvedLabel.setVisibility(View.INVISIBLE);
            holder.getBinding().checkBoxResolve.setVisibility(View.VISIBLE);
            holder.getBinding().checkBoxResolve.setChecked(threatModel.isSelected());
            holder.getBinding().checkBoxResolve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the model flag is flipped here; the checkbox toggles its own checked
                    // state when clicked.
                    if (!threatModel.isSelected()) {
                        threatModel.setSelected(true);
                    } else {
                        threatModel.setSelected(false);
                    }
                }
            });

        } else {
            holder.getBinding().checkBoxResolve.setVisibility(View.INVISIBLE);
            holder.getBinding().resolvedLabel.setVisibility(View.VISIBLE);
            holder.getBinding().resolvedLabel.setText(threatModel.getActionDescription());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReportSingleRowLayoutBinding binding = ReportSingleRowLayoutBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MyViewHolder(binding);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ReportSingleRowLayoutBinding binding;


        public MyViewHolder(ReportSingleRowLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ReportSingleRowLayoutBinding getBinding() {
            return binding;
        }
    }
}
