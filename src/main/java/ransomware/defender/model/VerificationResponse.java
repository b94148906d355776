/*
 * Gson model of a verification reply, with the same JSON keys and accessors as the registration
 * reply. The getters interpret raw values, with status 0 meaning registered and the expiration
 * string parsed into a long. The second constructor sets only labelId, key, mac and deviceType,
 * which have no annotation and map under their own field names.
 */
package ransomware.defender.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VerificationResponse {

    @SerializedName("success")
    boolean success;

    @SerializedName("status")
    int status;

    @SerializedName("timestamp")
    long secSinceFirstRun;

    @SerializedName("code")
    int code;

    @SerializedName("expiration")
    String expiration;

    @SerializedName("hash")
    String hash;

    /**
     * Read from the "isRegistered" key and returned by isApiRegistered; isRegistered does not use
     * it.
     */
    @SerializedName("isRegistered")
    boolean isregistered;

    @SerializedName("activationType")
    int activationType;

    @SerializedName("key")
    String key;

    @SerializedName("message")
    String message;

    @SerializedName("multipleActivation")
    boolean multipleActivation;

    String labelId;
    String mac;
    int deviceType;

    public VerificationResponse(int status, long secSinceFirstRun, int code, String expiration, String hash, boolean isregistered, boolean success) {
        this.status = status;
        this.secSinceFirstRun = secSinceFirstRun;
        this.code = code;
        this.expiration = expiration;
        this.hash = hash;
        this.isregistered = isregistered;
        this.success = success;
    }

    public VerificationResponse(String labelId, String key, String mac, int deviceType) {
        this.labelId = labelId;
        this.key = key;
        this.mac = mac;
        this.deviceType = deviceType;
    }

    public int getCode() {
        return code;
    }

    public String getHash() {
        return hash;
    }

    public boolean isApiRegistered() {
        return isregistered;
    }

    /**
     * True only when status is exactly 0; any other status counts as not registered.
     */
    public boolean isRegistered() {
        if (status == 0) {
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Empty or null text gives 0; other non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getExpiration() {
        if (!TextUtils.isEmpty(expiration)) {
            return Long.parseLong(expiration);
        } else {
            return 0l;
        }
    }

    public long getSecSinceFirstRun() {
        return secSinceFirstRun;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Zero round-trips as an empty string: setExpiration(0) stores "" and getExpiration then
     * returns 0, while setExpiration(12345) stores "12345".
     */
    public void setExpiration(long expiration) {
        if (expiration == 0) {
            this.expiration = "";
        } else {
            this.expiration = String.valueOf(expiration);
        }

    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIsApiRegistered(boolean isregistered) {
        this.isregistered = isregistered;
    }

    public void setSecSinceFirstRun(long secSinceFirstRun) {
        this.secSinceFirstRun = secSinceFirstRun;
    }
}
