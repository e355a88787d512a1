/*
 * Records the outcome of the last reading: its result and error text, the data and reading
 * timestamps, the connection used, and scheduler and manual reading times.
 */
package cz.syvonex.avedroid.models.reading;

import java.util.Date;

public class LastReadingInfo {
    public String result;
    public Date lastDataTimestamp;
    public Date lastReadingTimestamp;
    public String usedConnection;
    public String schedulerName;
    public Date schedulerTime;
    public Date manualReadingTime;
    public String errorText;
}
