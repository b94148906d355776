/*
 * Maps registration response codes to readable messages: 0 is success, -1 to -6 describe key and
 * server-side failures, and -100 means no server response.
 */
package ransomware.defender.utilities;

import java.util.HashMap;
import java.util.Map;

public class RegistrationResponseCodesMapper {
    public static final Map<Integer, String> map;
    static {
        // Double-brace initialisation builds an anonymous HashMap subclass and fills it in that
        // subclass's instance initialiser.
        map = new HashMap<Integer, String>(){{
            put(0, "Code ok");
            put(-1, "Code doesn't exists");
            put(-2, "Disabled");
            put(-3, "Expired");
            put(-4, "No more uses (used >= maxuses)");
            put(-5, "Bad key format");
            put(-6, "Internal error");
            put(-100, "No response from server");
        }};
    }
}
