/*
 * Pump results for a date range and for the last run, each with a success rate, total, sent count
 * and errors, plus a page of system events.
 */
package cz.syvonex.avedroid.models.dataPumps;

import cz.syvonex.avedroid.models.eventLog.EventLogEntryPage;

import java.util.Date;

public class DataPumpSummary {

    public Date dataRangeFrom;
    public Date dataRangeTo;

    public int dataRangeSuccessRate;
    public int dataRangeTotal;
    public int dataRangeSuccessfullySent;
    public int dataRangeErrors;

    public int lastRunSuccessRate;
    public int lastRunTotal;
    public int lastRunSuccessfullySent;
    public int lastRunErrors;

    public EventLogEntryPage systemEvents;

    /**
     * Starts true, so a summary reads as having no data until code sets this to false.
     */
    public boolean noSummaryDataAvailable = true;

    /**
     * Only the two success rates have accessors; the other fields are read directly.
     */
    public int getLastRunSuccessRate() {
        return lastRunSuccessRate;
    }

    public void setLastRunSuccessRate(int lastRunSuccessRate) {
        this.lastRunSuccessRate = lastRunSuccessRate;
    }

    public int getDataRangeSuccessRate() {
        return dataRangeSuccessRate;
    }

    public void setDataRangeSuccessRate(int dataRangeSuccessRate) {
        this.dataRangeSuccessRate = dataRangeSuccessRate;
    }
}
