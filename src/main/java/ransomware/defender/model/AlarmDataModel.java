/*
 * Describes a repeating alarm as a 12-hour clock time (hours, minutes and seconds plus an AM/PM
 * period) and a set of weekdays, and renders it as a readable string.
 */
package ransomware.defender.model;

import java.util.Calendar;
import java.util.HashSet;

public class AlarmDataModel
{
    /**
     * Holds java.util.Calendar day-of-week constants such as Calendar.MONDAY, and toString checks
     * membership against those constants.
     */
    private HashSet<Integer> days;
    private int hours;
    private int minutes;
    /**
     * 0 means AM, and toString treats every other value as PM.
     */
    private int period;
    private int seconds;

    public AlarmDataModel()
    {
    }

    public HashSet<Integer> getDays()
    {
        return days;
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getPeriod()
    {
        return period;
    }

    public int getSeconds()
    {
        return seconds;
    }

    public void setDays(HashSet<Integer> days)
    {
        this.days = days;
    }

    public void setHours(int hours)
    {
        this.hours = hours;
    }

    public void setMinutes(int minutes)
    {
        this.minutes = minutes;
    }

    public void setPeriod(int period)
    {
        this.period = period;
    }

    public void setSeconds(int seconds)
    {
        this.seconds = seconds;
    }

    /**
     * Day tags are appended in a fixed Monday-to-Sunday order whatever the set's iteration order,
     * each followed by a space, and days must be non-null here or contains throws. Numbers are not
     * zero-padded, so 7 h, 5 min, 0 s, period 1 and days {FRIDAY, MONDAY} yield "AlarmDataModel -
     * 7 : 5 : 0 PM, days: mon fri ".
     */
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.days.contains(Calendar.MONDAY))
        {
            stringBuilder.append("mon ");
        }
        if (this.days.contains(Calendar.TUESDAY))
        {
            stringBuilder.append("tue ");
        }
        if (this.days.contains(Calendar.WEDNESDAY))
        {
            stringBuilder.append("wed ");
        }
        if (this.days.contains(Calendar.THURSDAY))
        {
            stringBuilder.append("thu ");
        }
        if (this.days.contains(Calendar.FRIDAY))
        {
            stringBuilder.append("fri ");
        }
        if (this.days.contains(Calendar.SATURDAY))
        {
            stringBuilder.append("sat ");
        }
        if (this.days.contains(Calendar.SUNDAY))
        {
            stringBuilder.append("sun ");
        }
        String AMPM = this.period == 0 ? "AM" : "PM";
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("AlarmDataModel - ");
        stringBuilder2.append(getHours());
        stringBuilder2.append(" : ");
        stringBuilder2.append(getMinutes());
        stringBuilder2.append(" : ");
        stringBuilder2.append(getSeconds());
        stringBuilder2.append(" ");
        stringBuilder2.append(AMPM);
        stringBuilder2.append(", days: ");
        stringBuilder2.append(stringBuilder.toString());
        return stringBuilder2.toString();
    }

    /**
     * The days set is stored as the same reference, so later changes the caller makes to it show
     * up here.
     */
    public AlarmDataModel(int hours, int minutes, int seconds, int period, HashSet<Integer> days)
    {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.period = period;
        this.days = days;
    }
}
