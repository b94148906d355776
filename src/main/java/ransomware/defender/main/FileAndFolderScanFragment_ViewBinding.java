/*
 * Binds a FileAndFolderScanFragment to a select-all checkbox, a file list, a scan button whose
 * clicks call startScan, and a progress bar. unbind nulls those four fields and then removes the
 * scan button listener through the view kept in scanButtonView. It may run only once.
 */
package ransomware.defender.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import viewbinding.BindingClickListener;
import viewbinding.BindingUtils;

import ransomware.defender.R;

public class FileAndFolderScanFragment_ViewBinding implements Unbinder {
  private FileAndFolderScanFragment target;

  private View scanButtonView;

  public FileAndFolderScanFragment_ViewBinding(final FileAndFolderScanFragment target,
      View source) {
    this.target = target;

    target.checkBoxSelectAll = BindingUtils.requireViewAsType(source, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
    target.fileList = BindingUtils.requireViewAsType(source, R.id.file_list, "field 'fileList'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the listener, so the listener sits on exactly the view
    // the fragment holds as scanButton.
    view = BindingUtils.requireView(source, R.id.scan_button, "field 'scanButton' and method 'startScan'");
    target.scanButton = BindingUtils.castView(view, R.id.scan_button, "field 'scanButton'", TextView.class);
    scanButtonView = view;
    view.setOnClickListener(new BindingClickListener() {
      @Override
      public void handleClick(View clickedView) {
        target.startScan();
      }
    });
    target.progressBar = BindingUtils.requireViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FileAndFolderScanFragment target = this.target;
    // A null target means unbind already ran, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxSelectAll = null;
    target.fileList = null;
    target.scanButton = null;
    target.progressBar = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
