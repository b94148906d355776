/*
 * Holds a single rtServiceRunning flag for the main pager, which is false until set.
 */
package ransomware.defender.model;

public class MainPagerModel
{
    private boolean rtServiceRunning;

    public boolean isRtServiceRunning()
    {
        return rtServiceRunning;
    }

    public void setRtServiceRunning(boolean rtServiceRunning)
    {
        this.rtServiceRunning = rtServiceRunning;
    }
}
