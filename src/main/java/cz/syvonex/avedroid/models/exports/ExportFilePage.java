/*
 * Holds one page of export files with its counts. getPageItems returns a new empty list in place
 * of a null PageItems.
 */
package cz.syvonex.avedroid.models.exports;

import java.util.ArrayList;
import java.util.List;

public class ExportFilePage
{
    public int Count;
    public int TotalCount;
    public List<ExportFile> PageItems;

    public List<ExportFile> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
