/*
 * Gson-mapped body with two shapes: the ten-argument constructor fills label, MAC, language,
 * install flag, app version, machine, IP, country and mark fields, while message and error are the
 * only fields with accessors.
 */
package ransomware.defender.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class InstallationResponse
{
    @SerializedName("labelId")
    int labelId;

    @SerializedName("mac")
    String mac;

    @SerializedName("isoLang")
    String isoLang;

    @SerializedName("isInstall")
    boolean isInstall;

    @SerializedName("lang")
    String lang;

    @SerializedName("appVer")
    String appVer;

    @SerializedName("machineId")
    String machineId;

    @SerializedName("ipAddress")
    String ipAddress;

    @SerializedName("country")
    String country;

    @SerializedName("mark")
    int mark;

    @SerializedName("message")
    String message;

    @SerializedName("error")
    String error;

    /**
     * Leaves every other field at its default, so Gson would write labelId and mark as 0 and
     * isInstall as false.
     */
    public InstallationResponse(String message, String error)
    {
        this.message = message;
        this.error = error;
    }

    public String getError()
    {
        return this.error;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public InstallationResponse(int labelId, String mac, String isoLang, boolean isInstall, String lang, String appVer, String machineId, String ipAddress, String country, int mark)
    {
        this.labelId = labelId;
        this.mac = mac;
        this.isoLang = isoLang;
        this.isInstall = isInstall;
        this.lang = lang;
        this.appVer = appVer;
        this.machineId = machineId;
        this.ipAddress = ipAddress;
        this.country = country;
        this.mark = mark;
    }
}
