/*
 * Re-arms the periodic signature database update and then runs one update. On each broadcast it
 * reads the automatic_update setting, maps it to a period, and either schedules the next exact
 * alarm or cancels the alarm when the setting is 0. It then always posts a runnable to the UI
 * looper thread. That runnable asks the engine to update and reinitializes the engine when the
 * download reports completion.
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

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.AVApplication;
import ransomware.defender.utilities.Utilities;

public class ScheduledUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = ScheduledUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: update_database");

        SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // A missing setting defaults to 4, which is one day.
        int automaticUpdate = sharedPreferences.getInt("automatic_update", 4);

        long updatePeriodMillis;
        // The setting maps to a period: 1 is 3 hours, 2 is 6 hours, 3 is 12 hours, 4 is 24 hours
        // and 5 is 48 hours; 0 and unlisted values give 0.
        switch (automaticUpdate) {
            case 0:
                updatePeriodMillis = 0;
                break;
            case 1:
                updatePeriodMillis = 10800000L;
                break;
            case 2:
                updatePeriodMillis = 21600000L;
                break;
            case 3:
                updatePeriodMillis = 43200000L;
                break;
            case 4:
                updatePeriodMillis = 86400000L;
                break;
            case 5:
                updatePeriodMillis = 172800000L;
                break;
            default:
                updatePeriodMillis = 0;
                break;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent ud = new Intent(context, ScheduledUpdateReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 32145, ud, PendingIntent.FLAG_IMMUTABLE);

        // Setting 0 cancels the pending alarm that matches this request code and intent.
        if (automaticUpdate != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12, without exact-alarm permission nothing is re-armed, so no
                // further update broadcast is scheduled here.
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + updatePeriodMillis, pi);
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + updatePeriodMillis, pi);
            }
        } else {
            am.cancel(pi);
        }

        // The update runs on every delivery, including when the setting is 0.
        Utilities.uiLooperThread.postRunnable(updateRunnable);

    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Engine.getInstance().update(new IDownloadProgressReceiver() {
                @Override
                public void onCompleted(Exception error) {
                    Log.i(TAG, "onCompleted: ");
                    // The engine is reinitialized whether or not the update reported an error.
                    Engine.getInstance().initialize(AVApplication.getContext());
                }
            });
        }
    };


}
