/*
 * Binds one row of R.layout.history_single_row_layout, giving typed access to its delete checkbox,
 * clickable area and four text views. inflate creates the row and passes it to bind, which finds
 * the six children by id and builds the binding only if all are present; otherwise it throws
 * naming the first missing id.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class HistorySingleRowLayoutBinding implements ViewBinding {
  /**
   * Top of the row; bind casts to LinearLayout, so the layout's root element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxDelete;

  @NonNull
  public final LinearLayout clickableArea;

  @NonNull
  public final TextView issues;

  @NonNull
  public final TextView scanDate;

  @NonNull
  public final TextView scanDuration;

  @NonNull
  public final TextView scanTime;

  /**
   * Called only from bind after all six lookups succeed, so every field is non-null.
   */
  private HistorySingleRowLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxDelete, @NonNull LinearLayout clickableArea,
      @NonNull TextView issues, @NonNull TextView scanDate, @NonNull TextView scanDuration,
      @NonNull TextView scanTime) {
    this.rootView = rootView;
    this.checkBoxDelete = checkBoxDelete;
    this.clickableArea = clickableArea;
    this.issues = issues;
    this.scanDate = scanDate;
    this.scanDuration = scanDuration;
    this.scanTime = scanTime;
  }

  /**
   * Narrows getRoot to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds one row; with attachToParent true, parent must be non-null because the row
   * is added to it directly.
   */
  @NonNull
  public static HistorySingleRowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the row root itself, while a non-null parent still provides layout parameters.
    View root = inflater.inflate(R.layout.history_single_row_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistorySingleRowLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Labelled block: any failed check breaks past the return with id set to the absent view.
    missingId: {
      id = R.id.check_box_delete;
      CheckBox checkBoxDelete = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDelete == null) {
        break missingId;
      }

      // This id is written in camel case in the layout, unlike the other ids here, so a missing
      // area is reported as clickableArea.
      id = R.id.clickableArea;
      LinearLayout clickableArea = ViewBindings.findChildViewById(rootView, id);
      if (clickableArea == null) {
        break missingId;
      }

      id = R.id.issues;
      TextView issues = ViewBindings.findChildViewById(rootView, id);
      if (issues == null) {
        break missingId;
      }

      id = R.id.scan_date;
      TextView scanDate = ViewBindings.findChildViewById(rootView, id);
      if (scanDate == null) {
        break missingId;
      }

      id = R.id.scan_duration;
      TextView scanDuration = ViewBindings.findChildViewById(rootView, id);
      if (scanDuration == null) {
        break missingId;
      }

      id = R.id.scan_time;
      TextView scanTime = ViewBindings.findChildViewById(rootView, id);
      if (scanTime == null) {
        break missingId;
      }

      // Reached only when all six views were found.
      return new HistorySingleRowLayoutBinding((LinearLayout) rootView, checkBoxDelete,
          clickableArea, issues, scanDate, scanDuration, scanTime);
    }
    // Resolves the id to a name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
