/*
 * Binds R.layout.fragment_history, a LinearLayout root with eight required views: a bottom button
 * container, change-history and delete-history containers, a select-all CheckBox, a divider, a
 * heading, a RecyclerView of reports and a title. inflate builds the view, and bind resolves each
 * id in the order the fields are declared. The first absent id stops the lookup and its resource
 * name goes into a NullPointerException, so a returned binding never has a null field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ransomware.defender.R;

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the bottom container in the file-and-folder scan binding, this one is required, and
   * bind throws if it is absent.
   */
  @NonNull
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final LinearLayout changeHistory;

  @NonNull
  public final CheckBox checkBoxSelectAll;

  @NonNull
  public final LinearLayout deleteHistory;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout headingList;

  @NonNull
  public final RecyclerView reportsList;

  @NonNull
  public final TextView title;

  private FragmentHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomButtonContainer, @NonNull LinearLayout changeHistory,
      @NonNull CheckBox checkBoxSelectAll, @NonNull LinearLayout deleteHistory,
      @NonNull View divider, @NonNull LinearLayout headingList, @NonNull RecyclerView reportsList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomButtonContainer = bottomButtonContainer;
    this.changeHistory = changeHistory;
    this.checkBoxSelectAll = checkBoxSelectAll;
    this.deleteHistory = deleteHistory;
    this.divider = divider;
    this.headingList = headingList;
    this.reportsList = reportsList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so bind receives the inflated LinearLayout
    // and not parent. Attaching, if requested, happens on the next line and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id first. For example, if delete_history is missing, the first
    // three lookups succeed, the fourth breaks with id equal to R.id.delete_history, and the
    // message names that resource.
    missingId: {
      id = R.id.bottom_button_container;
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonContainer == null) {
        break missingId;
      }

      id = R.id.change_history;
      LinearLayout changeHistory = ViewBindings.findChildViewById(rootView, id);
      if (changeHistory == null) {
        break missingId;
      }

      // check_box_select_all, divider and heading_list are also used by the file-and-folder scan
      // binding; lookups are scoped to this rootView, so the two layouts do not clash.
      id = R.id.check_box_select_all;
      CheckBox checkBoxSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelectAll == null) {
        break missingId;
      }

      id = R.id.delete_history;
      LinearLayout deleteHistory = ViewBindings.findChildViewById(rootView, id);
      if (deleteHistory == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.heading_list;
      LinearLayout headingList = ViewBindings.findChildViewById(rootView, id);
      if (headingList == null) {
        break missingId;
      }

      id = R.id.reports_list;
      RecyclerView reportsList = ViewBindings.findChildViewById(rootView, id);
      if (reportsList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, matching the return type of getRoot.
      return new FragmentHistoryBinding((LinearLayout) rootView, bottomButtonContainer,
          changeHistory, checkBoxSelectAll, deleteHistory, divider, headingList, reportsList, title);
    }
    // Reached only through a break; getResourceName maps the int id back to its resource name so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
