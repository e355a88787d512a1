/*
 * Holds one page of reading schedulers with its counts. getPageItems returns a new empty list in
 * place of a null PageItems.
 */
package cz.syvonex.avedroid.models.reading;

import java.util.ArrayList;
import java.util.List;

public class SchedulerPage
{
    public int Count;
    public int TotalCount;
    public List<Scheduler> PageItems;

    public List<Scheduler> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
