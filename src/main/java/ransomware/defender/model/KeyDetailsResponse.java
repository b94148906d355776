/*
 * Gson model of a key lookup: whether the key's format is valid, whether it was canceled or
 * soft-reset, its activation and expiration, client IP, country, batch, mark, duration and licence
 * count. Only activationDate, key and duration can be set after construction.
 */
package ransomware.defender.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class KeyDetailsResponse
{
    /**
     * The constructor does not set this field, so it gets a value only when Gson fills it from the
     * "activatedAt" key.
     */
    @SerializedName("activatedAt")
    String activatedAt;
    @SerializedName("activationDate")
    long activationDate;
    @SerializedName("canceled")
    boolean canceled;
    /**
     * Several Java names differ from their JSON keys, as here and for expiration, keyFormatValid
     * and softreset, so a field can be renamed without touching the JSON, but the key string must
     * match the incoming data.
     */
    @SerializedName("clientIp")
    String ipAddress;

    @SerializedName("batch")
    String batch;

    @SerializedName("countryCode")
    String countryCode;

    /**
     * The value is read from this JSON key exactly as written, so the string cannot be changed to
     * match the field name.
     */
    @SerializedName("durtion")
    String duration;

    @SerializedName("expiration")
    String expirationDate;

    @SerializedName("key")
    String key;

    @SerializedName("keyFormatValid")
    boolean formatValid;

    @SerializedName("softreset")
    boolean softReset;

    @SerializedName("mark")
    String mark;

    @SerializedName("numberOfLicenses")
    int numberOfLicenses;


    public String getActivatedAt() {
        return this.activatedAt;
    }

    public long getActivationDate() {
        return this.activationDate;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getKey() {
        return this.key;
    }

    public int getNumberOfLicenses() {
        return this.numberOfLicenses;
    }

    public void setActivationDate(long activationDate) {
        this.activationDate = activationDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public KeyDetailsResponse(
            boolean formatValid,
            String ipAddress,
            boolean canceled,
            boolean softReset,
            long activationDate,
            String expirationDate,
            String countryCode,
            String batch,
            String mark,
            String key,
            String duration,
            int numberOfLicenses
    ) {
        this.formatValid = formatValid;
        this.ipAddress = ipAddress;
        this.canceled = canceled;
        this.softReset = softReset;
        this.activationDate = activationDate;
        this.expirationDate = expirationDate;
        this.countryCode = countryCode;
        this.batch = batch;
        this.mark = mark;
        this.key = key;
        this.duration = duration;
        this.numberOfLicenses = numberOfLicenses;
    }
}
