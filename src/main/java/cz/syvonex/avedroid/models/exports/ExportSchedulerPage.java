/*
 * Holds one page of export schedulers with its counts. getPageItems returns a new empty list
 * whenever PageItems is null.
 */
package cz.syvonex.avedroid.models.exports;

import java.util.ArrayList;
import java.util.List;

public class ExportSchedulerPage
{
    public int Count;
    public int TotalCount;
    public List<ExportScheduler> PageItems;

    public List<ExportScheduler> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
