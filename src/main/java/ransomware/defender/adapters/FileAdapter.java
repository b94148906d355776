/*
 * Lists FileModel rows with a name, an icon and a selection checkbox, and uses each model's
 * selected flag as the only record of what is selected. Tapping the checkbox flips that flag and
 * then calls the FileAndFolderScanFragment.FileItemListener; tapping the row body reports a file
 * click. getSelectedFiles reads the flags back. setSelected rewrites the flags from another list
 * by matching paths, so selection carries over to a reloaded list when setSelected is called after
 * setFiles.
 */
package ransomware.defender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ransomware.defender.databinding.FileAndFolderSingleRowBinding;
import ransomware.defender.main.FileAndFolderScanFragment;
import ransomware.defender.model.FileModel;

/**
 * A custom adapater for files and folders
 */
public class  FileAdapter extends RecyclerView.Adapter<FileAdapter.FileItemHolder> {

    /**
     * Held by reference and changed in place through setSelected and the checkbox click handler.
     */
    private List<FileModel> files;
    private final FileAndFolderScanFragment.FileItemListener listener;
    private final Context context;

    public FileAdapter(List<FileModel> files, FileAndFolderScanFragment.FileItemListener listener, final Context context) {
        this.files = files;
        this.listener = listener;
        this.context = context;
    }

    public List<FileModel> getFiles() {
        return files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Scans the whole list in order, so the result keeps list order. It is an empty list when
     * nothing is selected.
     */
    public List<FileModel> getSelectedFiles() {
        List<FileModel> selectedFiles = new ArrayList<>();
        for (FileModel file : files) {
            if (file.isSelected()) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    public void setFiles(List<FileModel> files) {
        this.files = files;
        this.notifyDataSetChanged();
    }

    /**
     * Matches files by path rather than by object identity, so models from a freshly loaded list
     * can take on the selection of older instances. Every file whose path is absent is deselected,
     * and a null argument leaves all flags unchanged. Example: paths {a, c} applied to files a, b,
     * c leave a and c checked and clear b.
     */
    public void setSelected(List<FileModel> selectedFiles) {
        if (selectedFiles == null) {
            return;
        }
        Set<String> selectedPaths = selectedFiles.stream().map(FileModel::getPath).collect(Collectors.toSet());
        for(FileModel file : files) {
            file.setSelected(selectedPaths.contains(file.getPath()));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileItemHolder holder, int position) {
        FileModel fileModel = files.get(position);
        holder.getBinding().fileName.setText(fileModel.getName());

        // An icon resource of 1 means the image is loaded from the file itself
        if (fileModel.getIconRes() != 1) {
            // Any value other than 1 is used directly as a drawable resource id.
            holder.getBinding().fileIcon.setImageDrawable(context.getResources().getDrawable(fileModel.getIconRes()));
        } else {
            // The thumbnail is decoded from the file path, resized to 30 by 30 pixels and
            // center-cropped to fill the icon.
            Picasso
                    .get()
                    .load("file://" + fileModel.getPath())
                    .resize(30, 30)
                    .centerCrop()
                    .into(holder.getBinding().fileIcon);
        }

        // The checked state is set on every bind because holders are recycled between rows.
        holder.getBinding().checkBoxSelect.setChecked(fileModel.isSelected());
        holder.getBinding().checkBoxSelect.setTag(files.get(position));
        // The model flag is flipped before the listener runs, so the listener sees the new state.
        holder.getBinding().checkBoxSelect.setOnClickListener(v -> {
            if (!fileModel.isSelected()) {
                fileModel.setSelected(true);
                listener.onSelectFileClick(fileModel);
            } else {
                fileModel.setSelected(false);
                listener.onDeselectFileClick(fileModel);
            }
        });
        holder.binding.fileData.setOnClickListener(v -> listener.onFileClick(fileModel));
    }

    @Override
    public FileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileAndFolderSingleRowBinding binding = FileAndFolderSingleRowBinding.inflate(LayoutInflater.from(context), parent, false);
        return new FileItemHolder(binding);
    }

    static class FileItemHolder extends RecyclerView.ViewHolder {
        private final FileAndFolderSingleRowBinding binding;

        public FileItemHolder(FileAndFolderSingleRowBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }

        public FileAndFolderSingleRowBinding getBinding() {
            return binding;
        }
    }
}
