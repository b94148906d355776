/*
 * Gson model of a registration reply. Each annotated field is filled from the JSON key in its
 * annotation. The getters turn the raw values into app terms, such as status 0 meaning registered
 * and the expiration string becoming a long. The second constructor fills only labelId, key, mac
 * and deviceType, which have no annotation and so map under their own field names.
 */
package ransomware.defender.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RegistrationResponse {

	@SerializedName("success")
	boolean success;

	@SerializedName("status")
	int status;

	@SerializedName("timestamp")
	long secSinceFirstRun;

	@SerializedName("code")
	int code;

	/**
	 * Kept as a string; getExpiration reads an empty or null value back as 0.
	 */
	@SerializedName("expiration")
	String expiration;

	@SerializedName("hash")
	String hash;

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

	public int getCode() {
		return code;
	}

	/**
	 * Long.parseLong throws NumberFormatException when the text is not a whole number.
	 */
	public long getExpiration() {
		if (!TextUtils.isEmpty(expiration)) {
			return Long.parseLong(expiration);
		} else {
			return 0;
		}
	}

	public String getHash() {
		return hash;
	}

	public long getSecSinceFirstRun() {
		return secSinceFirstRun;
	}

	public int getStatus() {
		return status;
	}

	public boolean isApiRegistered() {
		return isregistered;
	}

	/**
	 * Derived from status, not from the "isRegistered" JSON key that isApiRegistered returns.
	 */
	public boolean isRegistered() {
		return status == 0;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	/**
	 * Zero is stored as an empty string, so setExpiration(0) reads back as 0 and
	 * setExpiration(12345) stores "12345", which reads back as 12345.
	 */
	public void setExpiration(final long expiration) {

		if (expiration == 0) {
			this.expiration = "";
		} else {
			this.expiration = String.valueOf(expiration);
		}

	}

	public void setHash(final String hash) {
		this.hash = hash;
	}

	public void setIsApiRegistered(final boolean isregistered) {
		this.isregistered = isregistered;
	}

	public void setSecSinceFirstRun(final long secSinceFirstRun) {
		this.secSinceFirstRun = secSinceFirstRun;
	}

	public RegistrationResponse(final int status, final long secSinceFirstRun, final int code,
			final String expiration, final String hash, final boolean isregistered, final boolean success) {
		this.status = status;
		this.secSinceFirstRun = secSinceFirstRun;
		this.code = code;
		this.expiration = expiration;
		this.hash = hash;
		this.isregistered = isregistered;
		this.success = success;
	}

	public RegistrationResponse(String labelId, String key, String mac, int deviceType) {
		this.labelId = labelId;
		this.key = key;
		this.mac = mac;
		this.deviceType = deviceType;
	}
}
