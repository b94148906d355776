/*
 * Shows the trial-expired notification when its alarm fires, and offers a static way to cancel
 * that alarm. A flag on AVApplication keeps the notification from being posted more than once
 * while the flag stays set. Building the notification creates a high-importance channel on Android
 * 8 and later, then posts a notification that opens MainActivity and dismisses itself when tapped.
 */
package ransomware.defender.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;
import ransomware.defender.R;

/**
 * BroadcastReceiver that shows a single notification when the trial has expired.
 */
public class TrialExpiredAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = TrialExpiredAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: trial expired alarm fired");
        // The flag is set after the attempt returns, so a post skipped for lack of permission
        // still counts as shown.
        if (!AVApplication.trialNotificationShown) {
            showTrialExpiredNotification(context);
            AVApplication.trialNotificationShown = true;
        }
    }

    private void showTrialExpiredNotification(Context context) {
        String channelID = "trial_expired_channel";

        // Channels exist only from Android 8; creating one with an existing ID does not duplicate
        // it but updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            String description = context.getString(R.string.trial_version_expired_message);
            NotificationChannel channel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        String notificationTitle = context.getString(R.string.app_name_short);
        String notificationDescription = context.getString(R.string.trial_version_expired_message);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // PRIORITY_MAX plays the role of the channel's high importance on devices before Android
        // 8, and auto-cancel removes the notification on tap.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelID)
                .setContentTitle(notificationTitle)
                .setTicker(context.getString(R.string.app_name_short))
                .setContentText(notificationDescription)
                .setSmallIcon(R.drawable.ic_about_logo)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The builder is already prepared at this point, but nothing is posted unless
        // POST_NOTIFICATIONS is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "POST_NOTIFICATIONS permission not granted, skipping notification");
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // With a fixed ID, a repeat post replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(-1791799616, mBuilder.build());
    }

    /**
     * Cancels the pending trial expired alarm.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TrialExpiredAlarmReceiver.class);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so nothing is
        // cancelled if no alarm is pending; it matches only a broadcast with request code 0 for
        // this receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the pending intent itself as well means a later FLAG_NO_CREATE lookup
            // finds nothing.
            pendingIntent.cancel();
            Log.e(TAG, "Trial expired alarm cancelled");
        }
    }
}
