package ransomware.defender.realtime;

import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;

/**
 * On the first change notification, asks the media scanner to scan the external storage root. It
 * posts the result to the handler when the scan completes.
 */
public class FileContentObserver extends ContentObserver {
    private static final String TAG = FileContentObserver.class.getSimpleName();
    /**
     * Static, so one request is pending per process across all instances. AppInstalledService
     * resets it when the media scanner's answer arrives, so that the next change asks again.
     */
    public static boolean scanRequested = false;
    private final Handler handler;

    public FileContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    private void requestMediaScan(Uri uri) {
        if (uri == null) return;
        if (uri.getPath() == null) return;

        MediaScannerConnection.scanFile(
                AVApplication.getContext(),
                new String[]{uri.getPath()}, null,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e(TAG, "onScanCompleted " + path);
                        // Posts only while MainActivity is not focused. Clearing the handler first
                        // collapses bursts into one message, delivered 100 ms after the last
                        // completion. A folder or a failed scan gives no uri, so the path is sent.
                        if (!MainActivity.inFocus && handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("uri", (uri != null ? uri : Uri.fromFile(new File(path))).toString());
                            message.setData(bundle);
                            handler.removeCallbacksAndMessages(null);
                            handler.sendMessageDelayed(message, 100);
                        }
                    }
                });
    }


    @Override
    public void onChange(boolean selfChange) {
        // The older callback form is routed through the two-argument version with a null uri.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!scanRequested) {
            requestMediaScan(Uri.fromFile(Environment.getExternalStorageDirectory()));
            scanRequested = true;
        }
        Log.e(TAG, "onChange: " + uri);
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Changes made by this app also trigger onChange.
        return true;
    }
}
