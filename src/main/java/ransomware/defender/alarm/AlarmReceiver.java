/*
 * Runs the user's scheduled scan. Each time its alarm broadcast arrives, it first re-arms the next
 * exact alarm one interval later, then decides whether to start the scanning service. A scan
 * starts only when today's weekday is enabled in preferences, the delivery counts as on time, and
 * the application reports itself active. If a scan is already running and unfinished, a separate
 * alarm fifteen minutes out is set instead. The new_alarm_scheduled flag is cleared at the end of
 * each delivery.
 */
package ransomware.defender.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import ransomware.defender.AVApplication;
import ransomware.defender.main.NextScheduledCalculator;
import ransomware.defender.scanner.ScanningService;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Interval added to the configured time to get the next alarm; it defaults to one day and,
     * being public and non-final, can be changed from elsewhere.
     */
    public static long NEXT_ALARM_TIME = AlarmManager.INTERVAL_DAY;

    /**
     * Whether this delivery counts as on time; it is recomputed on every broadcast before it is
     * read.
     */
    private boolean present;
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "onReceive");

        SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean newAlarmScheduled = sharedPreferences.getBoolean("new_alarm_scheduled", false);

        // Trenutno vreme i dan
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        long now = c.getTimeInMillis();

        // isti za taj dan
        Calendar tc = Calendar.getInstance();
        // HOUR is the 12-hour field, so the stored hours pair with the AM_PM value set below; the
        // date stays today's.
        tc.set(Calendar.HOUR, sharedPreferences.getInt("hours", 0));
        tc.set(Calendar.MINUTE, sharedPreferences.getInt("minutes", 0));
        tc.set(Calendar.SECOND, 0);
        tc.set(Calendar.AM_PM, sharedPreferences.getInt("period", 0));
        long alarmTime = tc.getTimeInMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            Log.e(TAG, "AlarmManager is null");
            return;
        }
        Intent ai = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 12345, ai, PendingIntent.FLAG_IMMUTABLE);
        // Example: a configured time of 08:00 today plus one day gives 08:00 tomorrow, which is
        // later than now and so is used; only when that is already past does it fall back to now
        // plus one interval.
        long cand = alarmTime + NEXT_ALARM_TIME;
        long nextAlarmTime = cand > now ? cand : now + NEXT_ALARM_TIME;

        // From Android 12, exact alarms need permission; without it no alarm is re-armed here, and
        // the chain stops until something else schedules one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (am.canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
            }
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
        }

        // A delivery more than five minutes (300000 ms) after the configured time counts as missed
        // only when a new alarm was just scheduled. For example, 08:07 with the flag set makes
        // present false. A delivery before the configured time gives a negative difference and
        // counts as present.
        if ((now - alarmTime) > 5 * 60 * 1000 && newAlarmScheduled) {
            present = false;
        } else {
            present = true;
        }

        boolean fire = false;
        // DAY_OF_WEEK selects the per-day preference; an unset day defaults to false, so no scan
        // runs.
        switch (day) {
            case Calendar.SUNDAY:
                fire = sharedPreferences.getBoolean("sunday", false);
                break;
            case Calendar.MONDAY:
                fire = sharedPreferences.getBoolean("monday", false);
                break;
            case Calendar.TUESDAY:
                fire = sharedPreferences.getBoolean("tuesday", false);
                break;
            case Calendar.WEDNESDAY:
                fire = sharedPreferences.getBoolean("wednesday", false);
                break;
            case Calendar.THURSDAY:
                fire = sharedPreferences.getBoolean("thursday", false);
                break;
            case Calendar.FRIDAY:
                fire = sharedPreferences.getBoolean("friday", false);
                break;
            case Calendar.SATURDAY:
                fire = sharedPreferences.getBoolean("saturday", false);
                break;
        }
        Log.e(TAG, "onReceive isAppActive: " + AVApplication.isAppActive() + " fire: " + fire);

        if (fire && present && AVApplication.isAppActive()) {

            // Only a scan that is running and not finished causes a deferral; the deferral uses
            // its own request code so it does not replace the daily alarm.
            if (ScanningService.scanRunning.get() && !ScanningService.scanFinished.get()) {
                Log.e(TAG, "Scan već u toku → pomeram za 15 min");
                rescheduleAlarm(context, am, 15 * 60 * 1000);
                return;
            }

            Log.e(TAG, "Pokrećem zakazani scan!");
            Intent serviceIntent = new Intent(context, ScanningService.class);
            serviceIntent.putExtra("scan_type", 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8, starting from the background needs startForegroundService, which
                // requires the service to go to the foreground promptly.
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // A failure computing or saving the next date is only logged, so the scan already
            // started is not affected.
            try {
                AVApplication.saveNextScheduledScan(NextScheduledCalculator.calculate(context));
            } catch (Exception e) {
                Log.e(TAG, "Failed to send next schedule date: " + e.getMessage());
            }
        }

        // Cleared even when no scan ran, so the late-delivery rule above applies only to the first
        // delivery after scheduling.
        if (newAlarmScheduled) {
            sharedPreferences.edit().putBoolean("new_alarm_scheduled", false).apply();
        }
    }


    /**
     * Arms a one-off exact alarm delayMillis from now; repeated deferrals reuse the same 12346
     * pending intent, so a new one replaces any earlier pending deferral.
     */
    private void rescheduleAlarm(Context context, AlarmManager am, long delayMillis) {
        long newTime = System.currentTimeMillis() + delayMillis;
        Intent newIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 12346, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (am.canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTime, pi);
            }
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTime, pi);
        }
    }

}
