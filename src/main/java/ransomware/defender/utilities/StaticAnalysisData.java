/*
 * Scores an app for risky behaviour from two inputs given to the constructor: the permissions it
 * requests and a set of method signatures found in its code. analyze builds fixed tables of
 * permission groups and API-call groups on every call. It asks each group whether the inputs
 * contain it and sums the points of every group that matches. No threshold is applied here, and a
 * zero means nothing matched or both inputs were empty or null. Nothing changes after
 * construction, so repeated analyze calls give the same total.
 */
package ransomware.defender.utilities;

import android.Manifest;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StaticAnalysisData {
    private final static String TAG = StaticAnalysisData.class.getSimpleName();
    /**
     * Method signatures in lower-case "name:ldeclaring/class;" form; an API group matches only if
     * every one of its strings is present here exactly.
     */
    private final HashSet<String> methods;
    /**
     * Requested permission names, compared by exact string equality against the full permission
     * names used in the groups.
     */
    private final List<String> permissions;


    /**
     * Either argument may be null or empty; the groups then score 0 rather than failing.
     */
    public StaticAnalysisData(List<String> permissions, HashSet<String> methods) {
        this.permissions = permissions;
        this.methods = methods;
    }

    /**
     * Gives other classes in this package access to the log tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Builds seven API-call groups, each worth the same 5 points. A group counts only when all of
     * its signatures appear in the method set, so a partial overlap adds nothing. One signature
     * can sit in several groups, and one app can match several groups, each adding 5. The list is
     * rebuilt on each analyze call.
     */
    private List<ApiCallCombination> getApiCallCombinations() {
        int score = 5;

        List<ApiCallCombination> result = new ArrayList<>();
        List<String> temp1 = new ArrayList<>();

        temp1.add("getdeviceid:landroid/telephony/telephonymanager;");
        temp1.add("getlastknownlocation:landroid/location/locationmanager;");
        temp1.add("getlatitude:landroid/location/location;");
        temp1.add("getlongitude:landroid/location/location;");
        temp1.add("sendtextmessage:landroid/telephony/smsmanager;");
        temp1.add("parse:landroid/net/uri;");
        temp1.add("getbestprovider:landroid/location/locationmanager;");

        result.add(new ApiCallCombination(temp1, score));

        List<String> temp2 = new ArrayList<>();

        temp2.add("encode:ljava/net/urlencoder;");
        temp2.add("getquery:ljava/net/uri;");
        temp2.add("connect:ljava/net/httpurlconnection;");
        temp2.add("geturl:ljava/net/httpurlconnection;");
        temp2.add("getheaderfield:ljava/net/httpurlconnection;");
        temp2.add("getbestprovider:landroid/location/locationmanager;");
        temp2.add("getlatitude:landroid/location/location;");
        temp2.add("getlongitude:landroid/location/location;");
        temp2.add("sendtextmessage:landroid/telephony/smsmanager;");

        result.add(new ApiCallCombination(temp2, score));
        List<String> temp3 = new ArrayList<>();

        temp3.add("parse:landroid/net/uri;");
        temp3.add("query:landroid/content/contentresolver;");
        temp3.add("movetonext:landroid/database/cursor;");
        temp3.add("getcolumnindex:landroid/database/cursor;");
        temp3.add("getstring:landroid/database/cursor;");
        temp3.add("close:landroid/database/cursor;");
        temp3.add("movetolast:landroid/database/cursor;");
        temp3.add("movetoprevious:landroid/database/cursor;");

        result.add(new ApiCallCombination(temp3, score));
        List<String> temp4 = new ArrayList<>();

        temp4.add("parse:landroid/net/uri;");
        temp4.add("encode:ljava/net/urlencoder;");
        temp4.add("openstream:ljava/net/url;");
        temp4.add("getdeviceid:landroid/telephony/telephonymanager;");
        temp4.add("getline1number:landroid/telephony/telephonymanager;");
        temp4.add("getnetworkcountryiso:landroid/telephony/telephonymanager;");
        temp4.add("getnetworkoperatorname:landroid/telephony/telephonymanager;");
        temp4.add("readline:ljava/io/bufferedreader;");
        temp4.add("hassystemfeature:landroid/content/pm/packagemanager;");

        result.add(new ApiCallCombination(temp4, score));
        List<String> temp5 = new ArrayList<>();

        temp5.add("getlocalhost:ljava/net/inetaddress;");
        temp5.add("gethostname:ljava/net/inetaddress;");
        temp5.add("openstream:ljava/net/url;");
        temp5.add("getbyname:ljava/net/inetaddress;");
        temp5.add("equals:ljava/net/inetaddress;");
        temp5.add("hashcode:ljava/net/inetaddress;");
        temp5.add("parse:landroid/net/uri;");

        temp5.add("getdefault:landroid/telephony/smsmanager;");
        temp5.add("dividemessage:landroid/telephony/smsmanager;");
        temp5.add("sendtextmessage:landroid/telephony/smsmanager;");

        temp5.add("getdeviceid:landroid/telephony/telephonymanager;");
        temp5.add("listen:landroid/telephony/telephonymanager;");

        result.add(new ApiCallCombination(temp5, score));
        List<String> temp6 = new ArrayList<>();

        temp6.add("encode:ljava/net/urlencoder;");
        temp6.add("<init>:ljava/net/uri;");
        temp6.add("hasaccuracy:landroid/location/location;");

        temp6.add("distanceto:landroid/location/location;");
        temp6.add("gettime:landroid/location/location;");
        temp6.add("getaccuracy:landroid/location/location;");

        temp6.add("getlatitude:landroid/location/location;");
        temp6.add("getlongitude:landroid/location/location;");
        temp6.add("getprovider:landroid/location/location;");
        temp6.add("requestlocationupdates:landroid/location/locationmanager;");
        temp6.add("<init>:landroid/location/location;");
        temp6.add("setaccuracy:landroid/location/location;");

        result.add(new ApiCallCombination(temp6, score));

        List<String> temp7 = new ArrayList<>();

        temp7.add("encode:ljava/net/urlencoder;");
        temp7.add("<init>:ljava/net/url;");
        temp7.add("openconnection:ljava/net/url;");

        temp7.add("getline1number:landroid/telephony/telephonymanager;");
        temp7.add("getdefault:landroid/telephony/smsmanager;");
        temp7.add("sendtextmessage:landroid/telephony/smsmanager;");

        temp7.add("getdisplayoriginatingaddress:landroid/telephony/smsmessage;");
        temp7.add("getmessagebody:landroid/telephony/smsmessage;");
        temp7.add("createfrompdu:landroid/telephony/smsmessage;");

        result.add(new ApiCallCombination(temp7, score));
        return result;
    }

    /**
     * Builds the permission groups: single permissions worth 3 and multi-permission groups worth
     * 5. A group whose only flag is false matches whenever all its permissions are requested,
     * whatever else is requested. The INTERNET and WRITE_EXTERNAL_STORAGE singletons set it to
     * true and match only when that permission is the app's whole list.
     */
    private List<PermissionCombination> getPermissionCombinations() {
        List<PermissionCombination> result = new ArrayList<>();
        HashSet<String> temp1 = new HashSet<>();

        temp1.add(Manifest.permission.READ_SMS);

        result.add(new PermissionCombination(temp1, false, 3));
        HashSet<String> temp2 = new HashSet<>();

        // Given as a literal string rather than a Manifest constant; since matching is plain
        // string equality, the requested name must be spelled exactly like this.
        temp2.add("android.permission.WRITE_SMS");

        result.add(new PermissionCombination(temp2, false, 3));
        HashSet<String> temp3 = new HashSet<>();

        temp3.add(Manifest.permission.RECEIVE_SMS);

        result.add(new PermissionCombination(temp3, false, 3));
        HashSet<String> temp4 = new HashSet<>();

        temp4.add(Manifest.permission.WRITE_CONTACTS);
        result.add(new PermissionCombination(temp4, false, 3));
        HashSet<String> temp5 = new HashSet<>();

        temp5.add(Manifest.permission.WRITE_APN_SETTINGS);
        result.add(new PermissionCombination(temp5, false, 3));
        HashSet<String> temp6 = new HashSet<>();

        temp6.add(Manifest.permission.WRITE_APN_SETTINGS);
        result.add(new PermissionCombination(temp6, false, 3));
        HashSet<String> temp13 = new HashSet<>();

        temp13.add(Manifest.permission.SEND_SMS);
        result.add(new PermissionCombination(temp13, false, 3));
        HashSet<String> temp7 = new HashSet<>();

        temp7.add(Manifest.permission.INTERNET);
        // Worth 3 only if INTERNET is the sole requested permission; INTERNET plus anything else
        // earns nothing from this group.
        result.add(new PermissionCombination(temp7, true, 3));
        HashSet<String> temp8 = new HashSet<>();

        temp8.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result.add(new PermissionCombination(temp8, true, 3));


        HashSet<String> temp9 = new HashSet<>();

        temp9.add("android.permission.WRITE_SMS");
        temp9.add(Manifest.permission.RECEIVE_SMS);

        result.add(new PermissionCombination(temp9, false, 5));
        HashSet<String> temp10 = new HashSet<>();

        temp10.add("android.permission.WRITE_SMS");
        temp10.add(Manifest.permission.SEND_SMS);

        result.add(new PermissionCombination(temp10, false, 5));
        HashSet<String> temp11 = new HashSet<>();

        temp11.add(Manifest.permission.INTERNET);
        temp11.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Unlike the two singletons above, this pair has only set to false, so an app requesting
        // INTERNET, WRITE_EXTERNAL_STORAGE and more still earns 5 here.
        result.add(new PermissionCombination(temp11, false, 5));
        HashSet<String> temp12 = new HashSet<>();
        temp12.add(Manifest.permission.INTERNET);
        temp12.add(Manifest.permission.RECORD_AUDIO);
        temp12.add(Manifest.permission.READ_PHONE_STATE);
        temp12.add(Manifest.permission.MODIFY_PHONE_STATE);

        result.add(new PermissionCombination(temp12, false, 5));
        HashSet<String> temp14 = new HashSet<>();
        temp14.add(Manifest.permission.ACCESS_FINE_LOCATION);
        temp14.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        temp14.add(Manifest.permission.INTERNET);

        result.add(new PermissionCombination(temp14, false, 5));
        HashSet<String> temp15 = new HashSet<>();
        temp15.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        temp15.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        temp15.add(Manifest.permission.INTERNET);

        result.add(new PermissionCombination(temp15, false, 5));
        HashSet<String> temp16 = new HashSet<>();
        temp16.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        temp16.add(Manifest.permission.RECORD_AUDIO);
        temp16.add(Manifest.permission.INTERNET);

        result.add(new PermissionCombination(temp16, false, 5));
        return result;
    }

    /**
     * Adds every permission group's score, then every API group's score. Example: permissions
     * [RECEIVE_SMS, WRITE_SMS] with no methods give RECEIVE_SMS alone 3, WRITE_SMS alone 3 and the
     * WRITE_SMS plus RECEIVE_SMS pair 5, for 11. The API loop adds 0 because the method set is
     * empty.
     */
    public int analyze() {
        int result = 0;
        for (PermissionCombination combination : getPermissionCombinations())
            result += combination.analyse(permissions);

        for (ApiCallCombination combination : getApiCallCombinations())
            result += combination.analyse(methods);

        return result;
    }

    /**
     * One group of permissions with its points; created only by getPermissionCombinations.
     */
    private class PermissionCombination {
        private HashSet<String> permissionsSet;
        // when set, the app must request exactly these permissions and no others
        private boolean only;
        private int score;

        public PermissionCombination(HashSet<String> permissionsSet, boolean only, int score) {
            this.permissionsSet = permissionsSet;
            this.only = only;
            this.score = score;
        }

        /**
         * Counts down from the group size once for each requested permission found in the group,
         * and reaching zero means every group member was requested. Example: group {WRITE_SMS,
         * RECEIVE_SMS} against [RECEIVE_SMS, INTERNET, WRITE_SMS] goes 2, 1, 1, 0, so the score is
         * returned. A null or empty list scores 0.
         */
        public int analyse(List<String> permissions) {
            if (permissions == null || permissions.size() == 0)
                return 0;

            int temp = permissionsSet.size();
            for (String permission : permissions) {
                if (permissionsSet.contains(permission)) temp--;
            }

            if (temp == 0) {
                if (!only) return score;

                // For an only group, a full match plus equal sizes means nothing outside the group
                // was requested: [INTERNET] scores 3, [INTERNET, CAMERA] scores 0.
                if (permissionsSet.size() == permissions.size())
                    return score;


            }

            return 0;
        }
    }

    /**
     * One ordered list of API signatures with its points.
     */
    private class ApiCallCombination {
        private List<String> apiCallCombination;
        private int score;

        public ApiCallCombination(List<String> apiCallCombination, int score) {
            this.apiCallCombination = apiCallCombination;
            this.score = score;
        }

        /**
         * Returns 0 at the first signature missing from the method set, so the score comes back
         * only when every signature was found. A null or empty set scores 0 without checking.
         */
        public int analyse(HashSet<String> methods) {
            if (methods == null || methods.size() == 0)
                return 0;

            int temp = apiCallCombination.size();
            for (String api : apiCallCombination) {
                if (!methods.contains(api)) return 0;
                else
                    temp--;
            }

            if (temp == 0) {
                // Logged at error level once for each group that fully matches, on every analyze
                // call.
                Log.e(TAG, "analyse: FOUND COMBINATION");
                return score;
            }
            return 0;
        }
    }
}
