/*
 * Holds one page of read requests with its counts. getPageItems returns a new empty list when
 * PageItems is null.
 */
package cz.syvonex.avedroid.models.reading;

import java.util.ArrayList;
import java.util.List;

public class ReadRequestPage {
    public int Count;
    public int TotalCount;
    public List<ReadRequest> PageItems;

    public List<ReadRequest> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
