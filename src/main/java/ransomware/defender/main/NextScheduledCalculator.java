/*
 * Works out when the next scheduled scan is due, in epoch milliseconds, from the time and weekdays
 * saved in state_shared_preferences. It returns -1 when any part of the time is missing or no day
 * is chosen. The saved 12-hour time is converted to 24 hours and placed on each chosen weekday of
 * the current calendar week. Times already past are pushed a week ahead, and the earliest result
 * is returned.
 */
package ransomware.defender.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NextScheduledCalculator {

    /**
     * This only sets the order of the loop; the earliest time wins whatever the order.
     */
    private static final int[] DAYS = {
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
    };

    public static long calculate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "state_shared_preferences",
                Context.MODE_PRIVATE
        );

        int hours = prefs.getInt("hours", -1);
        int minutes = prefs.getInt("minutes", -1);
        int period = prefs.getInt("period", -1);

        // SCHEDULED SCAN OFF
        if (hours == -1 || minutes == -1 || period == -1) {
            // A missing hours, minutes or period key counts as no schedule.
            Log.e("NextScheduledCalculator", "Scheduled scan is OFF → returning -1");
            return -1;
        }

        // selected days
        Set<Integer> selectedDays = new HashSet<>();

        if (prefs.getBoolean("monday", false))
            selectedDays.add(Calendar.MONDAY);

        if (prefs.getBoolean("tuesday", false))
            selectedDays.add(Calendar.TUESDAY);

        if (prefs.getBoolean("wednesday", false))
            selectedDays.add(Calendar.WEDNESDAY);

        if (prefs.getBoolean("thursday", false))
            selectedDays.add(Calendar.THURSDAY);

        if (prefs.getBoolean("friday", false))
            selectedDays.add(Calendar.FRIDAY);

        if (prefs.getBoolean("saturday", false))
            selectedDays.add(Calendar.SATURDAY);

        if (prefs.getBoolean("sunday", false))
            selectedDays.add(Calendar.SUNDAY);

        // SAFETY CHECK
        if (selectedDays.isEmpty()) {
            Log.e("NextScheduledCalculator", "No days selected → returning -1");
            return -1;
        }

        // 24h conversion
        int hour = hours;
        // Period 1 is PM, so 3 becomes 15 while 12 stays 12; period 0 with 12 is midnight, hour 0.
        // Other hours, or a period other than 0 or 1, are used as given.
        if (period == 1 && hours != 12) {
            hour = hours + 12;
        }
        if (period == 0 && hours == 12) {
            hour = 0;
        }

        long now = System.currentTimeMillis();
        long best = Long.MAX_VALUE;

        for (int day : DAYS) {
            if (selectedDays.contains(day)) {

                // Starts from now and moves to the chosen weekday within the same calendar week,
                // so the result can lie in the past.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_WEEK, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minutes);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                long runTime = c.getTimeInMillis();

                // A time equal to now also counts as past. For example, on Wednesday at 10:00 with
                // Monday and Friday at 09:00, Monday moves to next week and this Friday is
                // returned.
                if (runTime <= now) {
                    c.add(Calendar.WEEK_OF_YEAR, 1);
                    runTime = c.getTimeInMillis();
                }

                if (runTime < best) {
                    best = runTime;
                }
            }
        }

        Log.e("NextScheduledCalculator", "Next scheduled scan = " + new Date(best));
        return best;
    }
}
