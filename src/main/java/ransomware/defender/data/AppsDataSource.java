/*
 * Builds the list of launchable installed apps, scoring each one by its requested permissions and
 * an AppScanner result. getApps does the package queries on Utilities.uiLooperThread and hands the
 * finished list back through Utilities.runOnUiThread. For each launcher activity it fills an
 * ApplicationModel, then runs setType, setPermissionsList and setAppMark in that order, because
 * the permission count seeds the points that the scan adds to, and the mark depends on both points
 * and type. Duplicate packages are dropped, so an app with several launcher activities appears
 * once. One lazily created instance is shared through getInstance.
 */
package ransomware.defender.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ransomware.defender.AVApplication;
import ransomware.defender.Constants;
import ransomware.defender.model.ApplicationModel;
import ransomware.defender.model.SystemPermission;
import ransomware.defender.utilities.AppScanner;
import ransomware.defender.utilities.Utilities;

public class AppsDataSource implements ApplicationDataRepository {
    private static String TAG = AppsDataSource.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppsDataSource REPO_INSTANCE = null;

    private final Context context;

    private AppsDataSource(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the instance from AVApplication.getContext(), and that context is kept
     * for the object's lifetime.
     */
    public static AppsDataSource getInstance() {
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            REPO_INSTANCE = new AppsDataSource(AVApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return REPO_INSTANCE;
    }

    @Override
    public void getApps(final LoadedAppsCallback callback) {
        // Package queries and icon and label loading run off the caller's thread, so
        // callback.onAppsLoaded is invoked later, not before getApps returns.
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                PackageManager pkgManager = AVApplication.getContext().getPackageManager();
                List<ApplicationInfo> apps = pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
                final List<ApplicationModel> finalApps = new ArrayList<>();
                final Intent intent = new Intent(Intent.ACTION_MAIN, null);

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only apps exposing a MAIN/LAUNCHER activity are listed. An app can contribute
                // several ResolveInfo entries here, one per launcher activity.
                List<ResolveInfo> resolveInfoList = pkgManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
                    final ApplicationModel model = new ApplicationModel();
                    model.setPackageName(app.packageName);
                    model.setName(pkgManager.getApplicationLabel(app).toString());
                    // getInstallerPackageName can throw for a package it does not know. The error
                    // is printed and the source is left unset, so the app is still listed.
                    try {
                        model.setSource(pkgManager.getInstallerPackageName(app.packageName));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setPath(app.sourceDir);
                    model.setIcon(pkgManager.getApplicationIcon(app));

                    // Order matters: setPermissionsList sets points from the risky permission
                    // count, setAppMark adds the scan score to those points, and setAppMark reads
                    // the type that setType wrote.
                    setType(model, app);
                    setPermissionsList(model);
                    setAppMark(model);
                    // The model is fully built before this check, so the scoring work is repeated
                    // for each extra launcher activity of the same package and then discarded.
                    if (!isAppInList(model, finalApps)) {
                        finalApps.add(model);
                    }
                }
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppsLoaded(finalApps);
                    }
                });
            }
        });
    }

    @Override
    public void deleteAllApps() {

    }

    @Override
    public void getApp(String appId, LoadedAppCallback callback) {

    }

    @Override
    public void saveApp(@NonNull ApplicationModel model) {

    }

    @Override
    public void getMainStatistics(LoadedAppStatisticsCallback callback) {

    }

    /**
     * Matches package names case-insensitively with a linear scan over the models kept so far.
     */
    private boolean isAppInList(ApplicationModel model, List<ApplicationModel> finalApps) {
        for (ApplicationModel app : finalApps) {
            if (app.getPackageName().equalsIgnoreCase(model.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reduces a permission to its last dot-separated segment and compares it case-insensitively
     * with the toString of every NORMAL_PERMISSIONS and DANGEROUS_PERMISSIONS constant. For
     * example, android.permission.CAMERA is compared as CAMERA, and a name without dots is
     * compared whole. The loops do not stop at the first match, but the result is the same.
     */
    private boolean isInPermisionsEnums(String permission) {
        boolean found = false;
        String[] parts = permission.split("\\.");
        String perm = parts[parts.length - 1];
        for (Constants.NORMAL_PERMISSIONS perm_normal : Constants.NORMAL_PERMISSIONS.values()) {
            if (perm.equalsIgnoreCase(perm_normal.toString())) {
                found = true;
            }
        }
        for (Constants.DANGEROUS_PERMISSIONS perm_dang : Constants.DANGEROUS_PERMISSIONS.values()) {
            if (perm.equalsIgnoreCase(perm_dang.toString())) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Adds the AppScanner malicious score to the points and turns the total into a mark: 0 for
     * zero points or a type 2 app, 1 for 1 to 5, 2 for 6 to 20, and 3 above 20. For example, 3
     * risky permissions plus a score of 4 gives 7 points and mark 2. Negative totals match no
     * branch and keep the previous mark. An exception thrown while scanning leaves points and mark
     * unchanged.
     */
    private ApplicationModel setAppMark(ApplicationModel model) {
        try {
            PackageManager pkgmgr = context.getPackageManager();
            AppScanner appScanner = new AppScanner(AVApplication.getContext(), model.getPackageName(), null, null);
            ScanResult result = appScanner.scan();
            model.setPoints(model.getPoints() + result.getMaliciousScore());
            // Type 2 is the whitelist type from setType, so whitelisted apps are marked 0 whatever
            // their points.
            if (model.getPoints() == 0 || model.getType() == 2) {
                model.setMark(0);
            } else {
                if (model.getPoints() > 0 && model.getPoints() <= 5) {
                    model.setMark(1);
                } else if (model.getPoints() > 5 && model.getPoints() <= 20) {
                    model.setMark(2);
                } else if (model.getPoints() > 20) {
                    model.setMark(3);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    /**
     * Reads the package's requested permissions and keeps only those that isInPermisionsEnums
     * recognizes. Each kept permission is resolved through PermissionInfo into a SystemPermission
     * with its name, description and protection level, and a missing name or description becomes
     * n/a.
     */
    private ApplicationModel setPermissionsList(ApplicationModel model) {
        PackageManager pkgmgr = AVApplication.getContext().getPackageManager();
        List<SystemPermission> riskyItems = new ArrayList<>();
        List<SystemPermission> safeItems = new ArrayList<>();

        try {
            PackageInfo packageInfo = pkgmgr.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;

            // requestedPermissions is null for a package that requests none, so the loop is
            // guarded.
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String permission_string : requestedPermissions) {
                    // A try block for each permission lets one that cannot be resolved, such as a
                    // custom permission whose defining app is gone, be skipped without losing the
                    // rest.
                    try {
                        if (isInPermisionsEnums(permission_string)) {

                            PermissionInfo permissionInfo = pkgmgr.getPermissionInfo(permission_string, PackageManager.GET_META_DATA);
                            SystemPermission permission = new SystemPermission();

                            String name = permissionInfo.name;
                            if (name != null) {
                                permission.setName(name);
                            } else {
                                permission.setName("n/a");
                            }
                            CharSequence description = permissionInfo.loadDescription(pkgmgr);
                            if (description != null) {
                                permission.setDescription(description.toString());
                            } else {
                                permission.setDescription("n/a");
                            }
                            permission.setLevel(permissionInfo.protectionLevel);

                            // Only a protection level exactly equal to PROTECTION_NORMAL counts as
                            // safe. Any other value, including a level with extra flag bits set,
                            // goes to the risky list.
                            if (permissionInfo.protectionLevel == PermissionInfo.PROTECTION_NORMAL) {
                                safeItems.add(permission);
                            } else {
                                riskyItems.add(permission);
                            }
                        }
                    } catch (Exception ex) {
                        // permissions that cannot be resolved are skipped
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the model still gets an empty permission list below.
            e.printStackTrace();
        }
        final List<SystemPermission> permissions = new ArrayList<>();

        // Risky permissions come first in the stored list. The risky count replaces the points
        // instead of adding to them, and the points keep their previous value when there are no
        // risky permissions.
        if (riskyItems.size() > 0) {
            permissions.addAll(riskyItems);
            model.setPoints(riskyItems.size());
        }
        if (safeItems.size() > 0) {
            permissions.addAll(safeItems);
        }
        model.setPermissionsList(permissions);

        return model;
    }

    /**
     * System apps get type 0 even if whitelisted, because the system flag is checked first.
     * WhiteList members get 2 and every other app gets 1.
     */
    private ApplicationModel setType(ApplicationModel model, ApplicationInfo app) {
        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            model.setType(0);
        } else if (WhiteList.hashSet.contains(app.packageName)) {
            model.setType(2);
        } else {
            model.setType(1);
        }
        return model;
    }
}
