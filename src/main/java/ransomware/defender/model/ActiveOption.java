/*
 * Holds an activation state: which option is in effect, how many days remain, an activation date
 * string and the seconds counted since first run, all read and written through plain accessors.
 */
package ransomware.defender.model;

public class ActiveOption
{
    /**
     * Option codes stored in the option field; NONE uses -1 so it stays apart from the positive
     * codes.
     */
    public static int ACTIVATION_OPTION_TRIAL = 1;
    public static int ACTIVATION_OPTION_CODE = 2;
    public static int ACTIVATION_OPTION_NONE = -1;
    public static int ACTIVATION_OPTION_SUBSCRIPTION = 3;
    private String activationDate;
    private int daysLeft = 0;
    private int option;
    private long secondsSinceFirstRun;

    /**
     * Leaves option and daysLeft at 0, and option code 0 matches none of the constants above.
     */
    public ActiveOption()
    {
        this.activationDate = "";
    }

    public int getDaysLeft()
    {
        return daysLeft;
    }

    public int getOption()
    {
        return option;
    }

    public long getSecondsSinceFirstRun() {
        return secondsSinceFirstRun;
    }

    public void setActivationDate(String activationDate)
    {
        this.activationDate = activationDate;
    }

    public void setDaysLeft(int daysLeft)
    {
        this.daysLeft = daysLeft;
    }

    public void setOption(int option)
    {
        this.option = option;
    }

    public void setSecondsSinceFirstRun(long secondsSinceFirstRun)
    {
        this.secondsSinceFirstRun = secondsSinceFirstRun;
    }

    public ActiveOption(int option, int daysLeft)
    {
        this.activationDate = "";
        this.option = option;
        this.daysLeft = daysLeft;
    }
}
