/*
 * Responds to broadcasts whose data is a package URI by scanning that app. The data is checked for
 * the form package:<name>. Then the app's APK path is looked up and ScanningService is started
 * with scan type 2, that path and data type "app". Nothing is scanned while MainActivity.inFocus
 * is true or when the package is in WhiteList.hashSet.
 */
package ransomware.defender.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import ransomware.defender.MainActivity;
import ransomware.defender.data.WhiteList;
import ransomware.defender.scanner.ScanningService;

public class AppInstalledReceiver extends BroadcastReceiver {
    private static final String TAG = AppInstalledReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.w(TAG, "onReceive: intent is null, ignoring");
            return;
        }
        final String dataString = intent.getDataString();
        if (dataString == null) {
            Log.w(TAG, "onReceive: intent dataString is null, ignoring");
            return;
        }
        // Data with any other scheme is dropped before parsing.
        if (!dataString.startsWith("package:")) {
            Log.w(TAG, "onReceive: unexpected dataString format: " + dataString);
            return;
        }
        // Drops the eight-character "package:" prefix: "package:com.example.app" becomes
        // "com.example.app".
        final String packageName = dataString.substring(8);
        if (packageName.isEmpty()) {
            Log.w(TAG, "onReceive: empty packageName after parsing");
            return;
        }

        Log.e(TAG, "onReceive: " + packageName);

        // The scan is skipped while the app's own main screen is in focus, and for whitelisted
        // packages.
        if (!MainActivity.inFocus && !WhiteList.hashSet.contains(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Throws NameNotFoundException when no such package is installed; that case is
                // logged below.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                // sourceDir is the path of the app's base APK, which becomes the scan target.
                String path = applicationInfo.sourceDir;

                if (path == null || path.isEmpty()) {
                    Log.w(TAG, "onReceive: sourceDir is null for " + packageName);
                    return;
                }

                Intent scanIntent = new Intent(context, ScanningService.class);
                scanIntent.putExtra("scan_type", 2);
                scanIntent.putExtra("scan_data", path);
                scanIntent.putExtra("scan_data_type", "app");

                context.startService(scanIntent);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App not found for scanning: " + packageName, e);
            } catch (Exception e) {
                Log.e(TAG, "Unexpected error in onReceive for: " + packageName, e);
            }
        }


    }
}
