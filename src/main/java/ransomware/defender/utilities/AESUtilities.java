/*
 * Encrypts a string with AES-GCM under the class's fixed 16-byte key and returns Base64 text of a
 * random 12-byte IV followed by the ciphertext with its 128-bit tag.
 */
package ransomware.defender.utilities;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtilities {

    private static final byte[] keyValue = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    public static String encrypt(String text) throws Exception {

        byte[] rawKey = getRawKey();
        SecretKeySpec key = new SecretKeySpec(rawKey, "AES");

        // A fresh random IV is drawn on each call, so encrypting the same text twice gives
        // different output.
        byte[] iv = new byte[12];
        SecureRandom ranno = new SecureRandom();
        ranno.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag: "abc" gives 3 + 16 = 19 bytes, and with the IV 31
        // bytes, which Base64 turns into 44 characters with no line breaks.
        byte[] c = cipher.doFinal(text.getBytes("UTF-8"));

        // IV followed by ciphertext
        byte[] encrypted = new byte[c.length + iv.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(c, 0, encrypted, iv.length, c.length);

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    private static byte[] getRawKey() {
        return keyValue;
    }
}
