/*
 * Restores background work when a broadcast arrives. If the saved active_protection flag is set,
 * it starts AppInstalledService with a start-foreground action. It then schedules an exact alarm
 * for AlarmReceiver at the saved daily time and marks new_alarm_scheduled. Last, it re-arms the
 * update alarms from the saved automatic_update selection.
 */
package ransomware.defender.realtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import ransomware.defender.AVApplication;
import ransomware.defender.alarm.AlarmReceiver;
import ransomware.defender.data.ScanPreferencesRepositoryImplementation;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedReceiver.class.getSimpleName();
    /**
     * One day in milliseconds (86,400,000). It is added when today's alarm time has already
     * passed, and it is public and mutable.
     */
    public static long NEXT_ALARM_TIME = AlarmManager.INTERVAL_DAY;


    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean activeProtection = sharedPreferences.getBoolean("active_protection", false);

        if (activeProtection) {
            Intent serviceIntent = new Intent(context, AppInstalledService.class);
            serviceIntent.setAction("shieldapps.mobileantivirus.action.startforeground");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to start foreground service", e);
            }
        }

        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field (0 to 11) and AM_PM is 0 for AM and 1 for PM. Saved hours 7,
        // minutes 30 and period 1 give 19:30:00 today. The milliseconds keep their current value.
        calendar.set(Calendar.HOUR, sharedPreferences.getInt("hours", 0));
        calendar.set(Calendar.MINUTE, sharedPreferences.getInt("minutes", 0));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, sharedPreferences.getInt("period", 0));

        long alarmTime = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long intervalTIme = alarmTime - currentTime;
        // A time already passed moves to the next day. At 20:00, a 19:30 target is about -30
        // minutes, plus one day gives 23.5 hours.
        if (intervalTIme <= 0) {
            intervalTIme += NEXT_ALARM_TIME;
        }

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // The fixed request code 12345 and the same intent yield a matching PendingIntent. Setting
        // an alarm with it replaces any earlier alarm for AlarmReceiver.
        PendingIntent pending = PendingIntent.getBroadcast(
                context,
                12345,
                alarmIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, exact alarms need permission. Without it no alarm is set here, yet
            // new_alarm_scheduled is still written as true.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        currentTime + intervalTIme,
                        pending
                );
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    currentTime + intervalTIme,
                    pending
            );
        }

        sharedPreferences.edit().putBoolean("new_alarm_scheduled", true).apply();

        int selection = sharedPreferences.getInt("automatic_update", 4);
        // The automatic-update selection defaults to 4 (24 h) when never saved, as elsewhere.
        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(selection);
    }
}
