/*
 * Runs as a self-renewing job. Each time method a fires, it first queues the same service again
 * for a window about six hours later. It then starts ScanningService if today's weekday is enabled
 * in state_shared_preferences and the application reports that scanning is allowed. Since each run
 * queues the next, the chain goes on only while runs reach the scheduling call.
 */
package ransomware.defender.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import ransomware.defender.AVApplication;
import ransomware.defender.R;
import ransomware.defender.scanner.ScanningService;

public class ScheduledScanJobService extends JobService {

    private static final String TAG = ScheduledScanJobService.class.getSimpleName();

    @Override
    public boolean b(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean a(JobParameters job) {
        Log.e(TAG, "onStartJob: fired");

        // This private preference file holds both the scan time (hours, minutes, period) and the
        // per-weekday flags read below.
        SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        Calendar calendar = Calendar.getInstance();
        int currentday = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar calendarWeekstart = Calendar.getInstance();

        // HOUR is the 12-hour field and is paired with AM_PM from period. For example, hours 3,
        // minutes 30 and period 1 (Calendar.PM) give 15:30:00 today.
        calendarWeekstart.set(Calendar.HOUR, sharedPreferences.getInt("hours", 0));
        calendarWeekstart.set(Calendar.MINUTE, sharedPreferences.getInt("minutes", 0));
        calendarWeekstart.set(Calendar.SECOND, 0);
        calendarWeekstart.set(Calendar.AM_PM, sharedPreferences.getInt("period", 0));

        Log.e(TAG, "setScheduledScanAlarms: " + calendarWeekstart.toString());

        Long triggerTime = calendarWeekstart.getTimeInMillis();
        Long now = Calendar.getInstance().getTimeInMillis();

        // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
        Long interval = 6 * 60 * 60 * 1000L;

        Log.e(TAG, "setScheduledScanAlarms: scheduling in " + interval / 1000 / 60 / 60 + "hours");
        Context mContext = this;

        // Reschedule this job to fire again in about six hours
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));

        // The window opens at 21,600 s and closes at 21,900 s, so the next run lands within five
        // minutes after six hours. The fixed tag names this same job on every run.
        Job.Builder builder = dispatcher.b()
                .setService(ScheduledScanJobService.class)
                .setTag("scheduled-scan-alarm-job")
                .t(false)
                .s(2)
                .setTrigger(Trigger.executionWindow(
                        (int) (interval / 1000),
                        (int) ((interval / 1000) + 300)
                ))
                .u(true)
                .setRetryStrategy(RetryStrategy.d);

        // The job is queued before the weekday check, so it is rescheduled on every run whether or
        // not a scan starts.
        dispatcher.a(builder.r());

        // Start a scan if today is one of the scheduled days
        boolean todayScheduled = false;

        // The weekday comes from the moment the job fires. A missing key defaults to true only for
        // Monday and Friday, so scans run on those two days until the user changes the settings.
        // The decision depends on the weekday alone, not on the stored time.
        switch (currentday) {
            case Calendar.MONDAY:
                todayScheduled = sharedPreferences.getBoolean("monday", true);
                break;
            case Calendar.TUESDAY:
                todayScheduled = sharedPreferences.getBoolean("tuesday", false);
                break;
            case Calendar.WEDNESDAY:
                todayScheduled = sharedPreferences.getBoolean("wednesday", false);
                break;
            case Calendar.THURSDAY:
                todayScheduled = sharedPreferences.getBoolean("thursday", false);
                break;
            case Calendar.FRIDAY:
                todayScheduled = sharedPreferences.getBoolean("friday", true);
                break;
            case Calendar.SATURDAY:
                todayScheduled = sharedPreferences.getBoolean("saturday", false);
                break;
            case Calendar.SUNDAY:
                todayScheduled = sharedPreferences.getBoolean("sunday", false);
                break;
        }
        if (todayScheduled) {
            if (AVApplication.isScanAllowed()) {
                Log.e(TAG, "onReceive: " + calendar.getTime().toString());
                // The toast text is the app name followed directly by the scheduled-scan string,
                // with nothing between them.
                Toast.makeText(this, getString(R.string.app_name) + getString(R.string.scheduled_scan_started), Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(this, ScanningService.class);
                // The scan_type extra is always 0 for scans started from this job.
                intent1.putExtra("scan_type", 0);
                // From O on, a background start needs startForegroundService, as in AlarmReceiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent1);
                } else {
                    startService(intent1);
                }
            }
        }

        return false;
    }
}
