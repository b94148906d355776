/*
 * Lets the user choose between keeping all history and deleting it after a chosen number of days.
 * The current choice is read from a listener, and the new one is written back on OK. The option is
 * an int: -1 means keep all, and any other value is a spinner position in the 1–30 day list, so
 * position 0 means 1 day. Cancel closes without writing anything.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ransomware.defender.R;

public class HistoryOptionsDialog extends DialogFragment {
    private TextView okButton;
    private TextView cancelButton;
    private Spinner daysDropdown;
    private RadioGroup radioGroup;
    private RadioButton keepAll;
    private RadioButton deleteAfter;
    private HistoryOptionDialogListener listener;
    /**
     * Spinner items. Position p shows p + 1 days; for example, stored option 6 selects the item
     * showing 7.
     */
    private Integer[] days = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    private int historyOption;

    /**
     * The listener must be non-null, since it is used when the view is built and when OK is
     * pressed. A fragment listener is also made the target, which the system restores when it
     * recreates the dialog.
     */
    public static HistoryOptionsDialog newInstance(HistoryOptionDialogListener listener) {
        HistoryOptionsDialog dialog = new HistoryOptionsDialog();
        dialog.listener = listener;
        if (listener instanceof Fragment) {
            dialog.setTargetFragment((Fragment) listener, 0);
        }

        return dialog;
    }

    private void setClickListeners() {
        okButton.setOnClickListener(view -> {
            // Writes the spinner position, not the day count. Keep-all writes -1 whatever day is
            // selected in the spinner.
            if(deleteAfter.isChecked()) {
                listener.setHistoryOption(daysDropdown.getSelectedItemPosition());
            }
            else {
                listener.setHistoryOption(-1);
            }

            dismiss();
        });

        cancelButton.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar. If a window exists, its transparent background removes the default
        // frame so the layout's own shape shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_history_options, container, false);

        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        daysDropdown = view.findViewById(R.id.days_dropdown);
        radioGroup = view.findViewById(R.id.pick_option_radio_group);
        keepAll = view.findViewById(R.id.radio_keep_all);
        deleteAfter = view.findViewById(R.id.radio_delete_after);

        ArrayAdapter<Integer> adapter =new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, days);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        daysDropdown.setAdapter(adapter);

        // A recreated fragment is built through the no-arg constructor, so this field is null
        // again. The listener is then recovered from the target fragment set in newInstance.
        if (listener == null) {
            listener = (HistoryOptionDialogListener) getTargetFragment();
        }
        historyOption = listener.getHistoryOption();

        // Restores the previous choice. -1 checks keep-all; any other value checks delete-after
        // and selects that spinner position.
        if(historyOption == -1) {
            keepAll.setChecked(true);
        }
        else {
            deleteAfter.setChecked(true);
            daysDropdown.setSelection(historyOption);
        }

        setClickListeners();

        return view;
    }

    /**
     * Implemented by whoever owns the history setting. getHistoryOption is read when the view is
     * built, and setHistoryOption is called only on OK.
     */
    public interface HistoryOptionDialogListener
    {
        void setHistoryOption(int option);
        int getHistoryOption();
    }
}
