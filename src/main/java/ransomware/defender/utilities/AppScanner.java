/*
 * Scores one installed package for malicious traits. scan looks up the package and its requested
 * permissions, optionally parses the given dex stream for method references on a fixed set of
 * framework classes, and hands both collections to StaticAnalysisData, whose analyze result
 * becomes the base score. A package with no recorded installer that is not a system app gets 10
 * more points. scan must run before the private helpers, since it sets the PackageManager they
 * use, and it returns a ScanResult even when the lookup fails, then left unfilled or partly
 * filled.
 */
package ransomware.defender.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.dexbacked.reference.DexBackedMethodReference;

import ransomware.defender.data.ScanResult;

public class AppScanner {

    private final static String TAG = "AppScanner";

    private Context mContext;
    private String mPackageName;

    private PackageManager pm;
    private PackageInfo packageinfo;
    private ApplicationInfo appinfo;
    private String installer;

    private List<String> permissions;

    /**
     * Entries are lowercased type descriptors, because getApiCalls lowercases each defining class
     * before looking it up; the repeated smsmanager entry is absorbed by the set.
     */
    private static HashSet<String> classesOfInterest = new HashSet<>();

    private List<DexBackedMethodReference> apiCalls;
    private StaticAnalysisData analyzer;
    private HashSet<String> callsSet;

    /**
     * Stored unread by the constructor; the classes stream is consumed by getApiCalls during scan.
     */
    private final InputStream classesFile;
    private final InputStream manifestFile;

    // Classes whose method references are collected from the dex file
    static {
        classesOfInterest.add("landroid/net/uri;");
        classesOfInterest.add("landroid/telephony/telephonymanager;");
        classesOfInterest.add("landroid/location/locationmanager;");
        classesOfInterest.add("landroid/location/location;");
        classesOfInterest.add("landroid/telephony/smsmanager;");
        classesOfInterest.add("ljava/net/urlencoder;");
        classesOfInterest.add("ljava/net/uri;");
        classesOfInterest.add("ljava/net/httpurlconnection;");
        classesOfInterest.add("landroid/telephony/smsmanager;"); // sms manager
        classesOfInterest.add("landroid/content/contentresolver;"); // content resolver
        classesOfInterest.add("landroid/database/cursor;"); // db cursor
        classesOfInterest.add("ljava/io/bufferedreader;"); // buffered reader
        classesOfInterest.add("landroid/content/pm/packagemanager;"); // package manager
        classesOfInterest.add("ljava/net/inetaddress;"); // inet address
    }

    /**
     * Constructor
     */
    public AppScanner(Context ctx, String packageName, InputStream classesFile, InputStream manifestFile){
        this.mContext = ctx;
        this.mPackageName = packageName;

        this.permissions = new ArrayList<>();
        this.apiCalls = new ArrayList<>();

        this.classesFile = classesFile;
        this.manifestFile = manifestFile;


    }

    /**
     * Accumulate calls to API from classes of interest
     */
    private void getApiCalls() {
        try {
            DexBackedDexFile dex = DexBackedDexFile.fromInputStream(Opcodes.getDefault(), classesFile);
            apiCalls = dex.getMethods();
            // callsSet is created only after the dex parses, so when parsing fails or no classes
            // stream is given it stays null and that null is what StaticAnalysisData receives.
            callsSet = new HashSet<>();
            // Every method reference is checked: one with defining class
            // Landroid/telephony/SmsManager; and name sendTextMessage lowercases to a set member
            // and is stored as sendTextMessage:landroid/telephony/smsmanager;.
            for (DexBackedMethodReference api : apiCalls) {
                String definingClass = api.getDefiningClass().toLowerCase();
                if (classesOfInterest.contains(definingClass))
                    callsSet.add(api.getName() + ":" + api.getDefiningClass().toLowerCase());
            }
        } catch (Exception e) {
            // A failure part way through keeps whatever pairs were already added.
            Log.e(TAG, "handleApiCalls: error, no methods added");
        }
    }

    /**
     * Gets required permissions of package
     */
    private void getPermissions(PackageInfo p) {
        String[] permArray = p.requestedPermissions;
        if (permArray != null && permArray.length > 0) {
            for (String perm : permArray) {
                try {
                    // Each requested permission is resolved through pm, which scan sets first; a
                    // permission the system does not know throws NameNotFoundException and is
                    // skipped, so only resolvable names are kept.
                    PermissionInfo pi = pm.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                    permissions.add(pi.name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Data retrieval from package
     */

    public ScanResult scan() {
        pm = mContext.getPackageManager();
        ScanResult scanResult = new ScanResult();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which getPermissions reads.
            packageinfo = pm.getPackageInfo(mPackageName,  PackageManager.GET_PERMISSIONS);
            appinfo = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            installer = pm.getInstallerPackageName(mPackageName); // can be null

            getPermissions(packageinfo);

            if (classesFile != null) {
               getApiCalls();
            }
            analyzer = new StaticAnalysisData(permissions, callsSet);
            // percentage score
            int score = analyzer.analyze();

            // For example, an analyzer score of 40 becomes 50 for a third-party app with no
            // installer, while a system app or one with an installer keeps 40.
            if (installer == null && (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) { // if it is a 3rd party app and installed from unknown source
                score += 10;
            }

            // results for single app
            scanResult.setAppName(appinfo.loadLabel(pm).toString());
            scanResult.setPackageName(packageinfo.packageName);
            scanResult.setMaliciousScore(score);
            scanResult.setUnknownSource(installer == null);

        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failed, so the returned ScanResult has none of its fields set here.
            Log.e(TAG, "scan: Name not found: " + mPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  scanResult;
    }
}
