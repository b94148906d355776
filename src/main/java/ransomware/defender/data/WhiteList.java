/*
 * Lists the package names treated as exempt, the running app's own package among them, as a static
 * set for membership checks.
 */
package ransomware.defender.data;

import java.util.Arrays;
import java.util.HashSet;

import ransomware.defender.AVApplication;

public class WhiteList {

    /**
     * Built when the class first loads, and that calls AVApplication.getContext(). The application
     * context must therefore exist before WhiteList is first used.
     */
    public static HashSet<String> hashSet = new HashSet<>(Arrays.asList(
            AVApplication.getContext().getPackageName(),
            "mobileshield.antivirus",
            "anti.malware",
            "app.lock",
            "cammic.blocker",
            "cyberprivacy.suite",
            "identitytheft.preventer",
            "hidden.photos",
            "com.shieldapps.cyberprivacysuite",
            "privacy.shield",
            "ransomware.defender",
            "camera.blocker",
            "microphone.blocker",
            "shieldapps.vpn",
            "shieldsoftdev.litecleaner"));
}
