/*
 * Rebuilds the shared list of user-installed apps whenever its broadcast arrives. It marks the
 * application data repository cache dirty and replaces the static appsCache with a new empty list.
 * It then adds one FileModel for each app without the system flag, holding its label and APK path
 * and marked as an installed APK rather than a directory.
 */
package ransomware.defender.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.AVApplication;
import ransomware.defender.data.ApplicationDataRepositoryImplementation;
import ransomware.defender.model.FileModel;

public class AppsChangedReceiver extends BroadcastReceiver {
    private static final String TAG = AppsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: apps changed");
        ApplicationDataRepositoryImplementation.mCacheIsDirty = true;
        // The list is replaced, not cleared, so code still holding the old list keeps its contents
        // while the new one fills.
        FileModel.appsCache =  new ArrayList<FileModel>();

        PackageManager pm = AVApplication.getContext().getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedApps.size() > 0) {
            for (ApplicationInfo app : installedApps) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // A failure for one app is printed and that app is skipped, so the remaining
                    // apps are still added.
                    try {
                        FileModel fileModel = new FileModel();
                        String appName = pm.getApplicationLabel(app).toString();
                        fileModel.setName(appName);
                        fileModel.setPath(app.sourceDir);
                        fileModel.setDirectory(false);
                        fileModel.setInstalledApk(true);
                        FileModel.appsCache.add(fileModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
