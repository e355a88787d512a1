/*
 * Holds one page of event log entries with its counts. getPageItems returns a new empty list when
 * PageItems is null, so it never yields null.
 */
package cz.syvonex.avedroid.models.eventLog;

import java.util.ArrayList;
import java.util.List;

public class EventLogEntryPage
{
    public int Count;
    public int TotalCount;
    public List<EventLogEntry> PageItems;

    public List<EventLogEntry> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
