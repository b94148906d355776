/*
 * Binds one row of R.layout.report_history_single_row_layout, giving typed access to a file icon
 * and three text views. inflate creates the row and passes it to bind, which finds all four
 * children by id and builds the binding only if every one is present, otherwise throwing with the
 * first missing id's name.
 */
package ransomware.defender.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class ReportHistorySingleRowLayoutBinding implements ViewBinding {
  /**
   * Top of the row; the cast in bind requires the layout's root element to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView resolvedLabel;

  @NonNull
  public final TextView threatDescription;

  @NonNull
  public final TextView threatTitle;

  /**
   * Called only from bind once all four lookups succeed, so every field is non-null.
   */
  private ReportHistorySingleRowLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView fileIcon, @NonNull TextView resolvedLabel,
      @NonNull TextView threatDescription, @NonNull TextView threatTitle) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.resolvedLabel = resolvedLabel;
    this.threatDescription = threatDescription;
    this.threatTitle = threatTitle;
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
   * Inflates and binds one row; attachToParent true needs a non-null parent, since the row is
   * added to it directly.
   */
  @NonNull
  public static ReportHistorySingleRowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the row root itself, while a non-null parent still provides layout parameters.
    View root = inflater.inflate(R.layout.report_history_single_row_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportHistorySingleRowLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Labelled block: a failed check breaks past the return with id naming the absent view.
    missingId: {
      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.resolved_label;
      TextView resolvedLabel = ViewBindings.findChildViewById(rootView, id);
      if (resolvedLabel == null) {
        break missingId;
      }

      id = R.id.threat_description;
      TextView threatDescription = ViewBindings.findChildViewById(rootView, id);
      if (threatDescription == null) {
        break missingId;
      }

      id = R.id.threat_title;
      TextView threatTitle = ViewBindings.findChildViewById(rootView, id);
      if (threatTitle == null) {
        break missingId;
      }

      // Reached only when all four views were found.
      return new ReportHistorySingleRowLayoutBinding((LinearLayout) rootView, fileIcon,
          resolvedLabel, threatDescription, threatTitle);
    }
    // Resolves the id to a name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
