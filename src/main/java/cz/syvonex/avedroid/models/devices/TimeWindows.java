/*
 * Holds the call and service window lists. The two has-methods tell whether each list contains
 * entries.
 */
package cz.syvonex.avedroid.models.devices;

import java.util.ArrayList;

public class TimeWindows {

    public ArrayList<TimeWindow> callWindows;
    public ArrayList<TimeWindow> serviceWindows;

    /**
     * A null list and an empty list both give false, so callers need no null check before using
     * the result.
     */
    public boolean hasCallWindows(){
        if (callWindows == null) return false;

        return callWindows.size() != 0;
    }

    public boolean hasServiceWindows(){
        if (serviceWindows == null) return false;

        return serviceWindows.size() != 0;
    }

}
