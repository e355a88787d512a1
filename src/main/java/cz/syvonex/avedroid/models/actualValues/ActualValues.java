/*
 * Wraps a list of actual values together with a separate count field.
 */
package cz.syvonex.avedroid.models.actualValues;

import java.util.ArrayList;

public class ActualValues {
    public ArrayList<ActualValue> Items;
    public int Count;

    /**
     * Returns a new empty list when Items is null, without storing it, so additions made to that
     * list are lost.
     */
    public ArrayList<ActualValue> getItems() {
        return Items != null ? Items : new ArrayList<>();
    }
}
