/*
 * Wraps a list of dashboard variables with a count and a default field name.
 */
package cz.syvonex.avedroid.models.dashboard;

import java.util.ArrayList;

public class DashboardVariables {
    public ArrayList<DashboardVariable> Items;
    public int Count;
    /**
     * Held separately from Items, so it may name a field that is not in the list.
     */
    public String DefaultFieldName;

    public ArrayList<DashboardVariable> getItems() {
        return Items != null ? Items : new ArrayList<>();
    }

}
