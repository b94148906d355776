/*
 * Lists SystemPermission entries, where a level of -1 or -2 marks a section header row rather than
 * a real permission. Header rows show a larger, centered title taken from a string resource on a
 * separator background, with the icon and description hidden. Other rows show the permission's
 * icon, name and description. Holders are recycled between header rows and normal rows, so each
 * branch sets text size, alignment, visibility and background explicitly to undo whatever the
 * previous binding left.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ransomware.defender.R;
import ransomware.defender.databinding.FragmentPrivacyDetailsListItemBinding;
import ransomware.defender.model.SystemPermission;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionItemHolder> {
    private final Context context;
    /**
     * May mix header markers with real permissions; the list order decides where the headers
     * appear.
     */
    private List<SystemPermission> systemPermissions;

    public PermissionAdapter(final Context context, List<SystemPermission> permissions) {
        this.context = context;
        this.systemPermissions = permissions;
    }

    @Override
    public int getItemCount() {
        return systemPermissions.size();
    }

    public void setSystemPermissions(List<SystemPermission> permissions) {
        this.systemPermissions = permissions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionItemHolder holder, int position) {

        SystemPermission permission = systemPermissions.get(position);

        // Level -1 renders the normal permissions heading.
        if (permission.getLevel() == -1) {
            String title = context.getResources().getString(R.string.normal_permissions);
            // The leading and trailing line breaks pad the title vertically inside the row.
            holder.getBinding().permissionTitle.setText("\r\n" + title + "\n");
            holder.getBinding().permissionTitle.setTextSize(18);
            holder.getBinding().permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.getBinding().permissionDescription.setVisibility(View.GONE);
            holder.getBinding().permissionIcon.setVisibility(View.GONE);
            holder.getBinding().permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSeparator));
        } else if (permission.getLevel() == -2) {
            String title = context.getResources().getString(R.string.dangerous_permissions);
            holder.getBinding().permissionTitle.setText("\r\n" + title + "\n");
            holder.getBinding().permissionTitle.setTextSize(18);
            holder.getBinding().permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.getBinding().permissionDescription.setVisibility(View.GONE);
            holder.getBinding().permissionIcon.setVisibility(View.GONE);
            holder.getBinding().permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSeparator));
        } else {
            // When getCustomIcon returns null, the image is cleared so that a recycled row does
            // not keep another permission's icon.
            if (permission.getCustomIcon(context) != null) {
                holder.getBinding().permissionIcon.setImageDrawable(permission.getCustomIcon(context));
            } else {
                holder.getBinding().permissionIcon.setImageDrawable(null);
            }
            // Restores the text size and alignment that a header binding may have changed on this
            // holder.
            holder.getBinding().permissionTitle.setTextSize(14);
            holder.getBinding().permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.getBinding().permissionDescription.setVisibility(View.VISIBLE);
            holder.getBinding().permissionTitle.setText(permission.getCustomName(context));
            holder.getBinding().permissionDescription.setText(permission.getDescription());
            holder.getBinding().permissionIcon.setVisibility(View.VISIBLE);
            // A transparent background replaces the separator colour that a header row may have
            // left.
            holder.getBinding().permissionBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @NonNull
    @Override
    public PermissionItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FragmentPrivacyDetailsListItemBinding binding = FragmentPrivacyDetailsListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new PermissionItemHolder(binding);
    }


    static class PermissionItemHolder extends RecyclerView.ViewHolder {
        private final FragmentPrivacyDetailsListItemBinding binding;

        public PermissionItemHolder(FragmentPrivacyDetailsListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public FragmentPrivacyDetailsListItemBinding getBinding() {
            return binding;
        }
    }


}
