/*
 * Wraps a 24-hour TimePickerDialog in a DialogFragment and passes the chosen hour and minute on to
 * a callback. getInstance stores the callback and the starting time in fields, and onCreateDialog
 * uses the current clock for any value that is negative.
 */
package ransomware.defender.dialogs;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import ransomware.defender.R;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener{

    /**
     * Set only through getInstance; when it is null, a picked time is dropped.
     */
    private OnTimeSelectedListener listener;
    private int hour, minute;

    public interface OnTimeSelectedListener{
        void onTimeSet(int hourOfDay, int minute);
    }

    public static TimePickerFragment getInstance(OnTimeSelectedListener listener, int hour, int minute){
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = listener;
        fragment.hour = hour;
        fragment.minute = minute;
        return fragment;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if(listener != null){
            listener.onTimeSet(hourOfDay, minute);
        }
    }

    @NonNull
    @Override
    public TimePickerDialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        Calendar c = Calendar.getInstance();
        // A negative value means unset, so getInstance(listener, -1, 30) opens at the current hour
        // and 30 minutes. A fragment built without getInstance keeps 0 and opens at midnight.
        int hour24hrs = hour >= 0? hour : c.get(Calendar.HOUR_OF_DAY);
        int minutes = minute >= 0? minute : c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(new ContextThemeWrapper(requireContext(), R.style.CustomTimePickerDialogTheme), this, hour24hrs, minutes, true);
    }
}
