/*
 * Shows installed applications as RecyclerView rows, each with an icon, a name and a button that
 * passes the row's ApplicationModel to the PrivacyListFragment.PrivacyItemListener given at
 * construction. The adapter keeps the caller's list by reference. setAppsList swaps that list and
 * forces a full rebind. onCreateViewHolder inflates one row binding per holder, and
 * onBindViewHolder fills that binding for a position.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ransomware.defender.databinding.FragmentPrivacyListItemBinding;
import ransomware.defender.model.ApplicationModel;
import ransomware.defender.privacylist.PrivacyListFragment;

public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationItemHolder> {
    private final PrivacyListFragment.PrivacyItemListener listener;
    private final Context context;
    /**
     * The list is not copied, so changes made to the caller's list appear only after a notify call
     * such as the one in setAppsList.
     */
    private List<ApplicationModel> applicationModels;


    public ApplicationAdapter(final Context context, List<ApplicationModel> applications, PrivacyListFragment.PrivacyItemListener listener) {
        this.listener = listener;
        this.context = context;
        this.applicationModels = applications;
    }


    @Override
    public int getItemCount() {
        return applicationModels.size();
    }

    public void setAppsList(List<ApplicationModel> applications) {
        this.applicationModels = applications;
        // A full refresh is used because the new list may differ from the old one in any way; no
        // item positions are compared.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final ApplicationItemHolder holder, int position) {
        ApplicationModel applicationModel = applicationModels.get(position);
        holder.getBinding().appListIcon.setImageDrawable(applicationModel.getIcon());
        holder.getBinding().appListName.setText(applicationModel.getName());
        // The click listener is replaced on every bind, so a recycled holder always reports the
        // model for its current position.
        holder.getBinding().buttonApp.setOnClickListener(v -> listener.onAppClicked(applicationModel));
    }

    @NonNull
    @Override
    public ApplicationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to its parent itself.
        FragmentPrivacyListItemBinding binding = FragmentPrivacyListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ApplicationItemHolder(binding);
    }


    static class ApplicationItemHolder extends RecyclerView.ViewHolder {
        private final FragmentPrivacyListItemBinding binding;

        public ApplicationItemHolder(FragmentPrivacyListItemBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }

        public FragmentPrivacyListItemBinding getBinding() {
            return binding;
        }
    }
}
