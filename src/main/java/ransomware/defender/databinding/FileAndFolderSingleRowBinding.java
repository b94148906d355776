/*
 * Binds one row of R.layout.file_and_folder_single_row: a LinearLayout root holding a selection
 * CheckBox, a data container, an icon and a name. inflate creates the row and passes it to bind,
 * which resolves the four required ids in order and fails on the first one that is missing.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FileAndFolderSingleRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxSelect;

  @NonNull
  public final LinearLayout fileData;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView fileName;

  private FileAndFolderSingleRowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxSelect, @NonNull LinearLayout fileData,
      @NonNull ImageView fileIcon, @NonNull TextView fileName) {
    this.rootView = rootView;
    this.checkBoxSelect = checkBoxSelect;
    this.fileData = fileData;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileAndFolderSingleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so the returned view is the row itself and parent only
    // supplies layout params. If attachToParent is true, the row is added by hand below, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.file_and_folder_single_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileAndFolderSingleRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break leaves id naming the first absent
    // view. For example, a row missing file_icon fails after check_box_select and file_data have
    // resolved.
    missingId: {
      id = R.id.check_box_select;
      CheckBox checkBoxSelect = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelect == null) {
        break missingId;
      }

      id = R.id.file_data;
      LinearLayout fileData = ViewBindings.findChildViewById(rootView, id);
      if (fileData == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      // The cast assumes the row root is a LinearLayout; any other root class throws
      // ClassCastException here instead of the missing-view exception.
      return new FileAndFolderSingleRowBinding((LinearLayout) rootView, checkBoxSelect, fileData,
          fileIcon, fileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
