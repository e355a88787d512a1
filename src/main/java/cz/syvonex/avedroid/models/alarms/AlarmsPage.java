/*
 * Holds one page of alarms, with a page count and a total count.
 */
package cz.syvonex.avedroid.models.alarms;

import java.util.ArrayList;
import java.util.List;

public class AlarmsPage {

    public List<Alarm> PageItems;
    public int Count;
    public int TotalCount;

    /**
     * Gives a new empty list when PageItems is null; that list is not kept on the object.
     */
    public List<Alarm> getPageItems(){
        return PageItems != null ? PageItems : new ArrayList<>();
    }
}
