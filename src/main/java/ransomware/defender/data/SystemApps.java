/*
 * Keeps a fixed set of package names of common messaging, social and browser apps for
 * constant-time membership checks.
 */
package ransomware.defender.data;

import java.util.Arrays;
import java.util.HashSet;

public class SystemApps {

    /**
     * Public and mutable, so any caller can change it; contains matches package names exactly and
     * is case-sensitive.
     */
    public static HashSet<String> hashSet = new HashSet<>(Arrays.asList(
            "com.viber.voip",
            "com.whatsapp",
            "com.skype.raider",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.facebook.lite",
            "com.instagram.android",
            "org.mozilla.firefox",
            "com.linkedin.android",
            "com.twitter.android")
    );

}
