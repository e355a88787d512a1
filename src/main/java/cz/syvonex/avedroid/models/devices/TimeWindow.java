/*
 * One call or service window: an enabled flag, type, days and day number, periodicity, a start
 * time of hour, minute and second, and a service duration in seconds.
 */
package cz.syvonex.avedroid.models.devices;

public class TimeWindow {

    public boolean enabled;

    public String type;
    public String days;
    public int dayNumber;
    public String periodicity;
    public int hour;
    public int minute;
    public int second;
    public int serviceWindowDurationInSeconds;
}
