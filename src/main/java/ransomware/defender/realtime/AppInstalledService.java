package ransomware.defender.realtime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.scanner.ScanningService;

/**
 * Real-time protection: while running (in the foreground, with a notification) it has installed
 * apps scanned through AppInstalledReceiver and changed shared-storage files through
 * FileContentObserver.
 */
public class AppInstalledService extends Service {
    private static final String TAG = AppInstalledService.class.getSimpleName();
    private static final String CHANNEL_ID = "real_time_protection_channel";
    private static final int NOTIFICATION_ID = 1;

    private AppInstalledReceiver appInstalledReceiver;
    private FileContentObserver fileContentObserver;

    /**
     * Takes the Bundle "uri" FileContentObserver posts and has that file scanned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            FileContentObserver.scanRequested = false;
            String uri = msg.getData().getString("uri");
            String path = uri != null ? toPath(Uri.parse(uri)) : null;
            if (path == null) {
                Log.w(TAG, "handleMessage: no file for " + uri);
                return;
            }
            Intent scanIntent = new Intent(AppInstalledService.this, ScanningService.class);
            scanIntent.putExtra("scan_type", 2);
            scanIntent.putExtra("scan_data", path);
            scanIntent.putExtra("scan_data_type", "file");
            try {
                startService(scanIntent);
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: unable to start the scan of " + path, e);
            }
        }
    };

    /**
     * The file system path of a file or media store uri, or null.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "toPath: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification());

        appInstalledReceiver = new AppInstalledReceiver();
        IntentFilter installedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installedFilter.addDataScheme("package");
        ContextCompat.registerReceiver(this, appInstalledReceiver, installedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        fileContentObserver = new FileContentObserver(handler);
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, fileContentObserver);
        Log.i(TAG, "onCreate: real-time protection started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name_short))
                .setContentText(getString(R.string.shield_av_rt_service))
                .setSmallIcon(R.drawable.ic_about_logo)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(appInstalledReceiver);
        getContentResolver().unregisterContentObserver(fileContentObserver);
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
        Log.i(TAG, "onDestroy: real-time protection stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
