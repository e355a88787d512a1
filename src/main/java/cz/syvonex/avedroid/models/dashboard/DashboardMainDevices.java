/*
 * Wraps a list of main devices with a count field.
 */
package cz.syvonex.avedroid.models.dashboard;

import java.util.ArrayList;

public class DashboardMainDevices {
    public ArrayList<DashboardMainDevice> Items;
    public int Count;

    /**
     * Returns a new, unstored empty list when Items is null.
     */
    public ArrayList<DashboardMainDevice> getItems() {
        return Items != null ? Items : new ArrayList<>();
    }
}
