/*
 * Plain data holder for one current tag reading: where it belongs, which tag it comes from, the
 * value as text with its type, and status, mark, state and units strings.
 */
package cz.syvonex.avedroid.models.actualValues;

public class ActualValue {

    public int PlaceId;

    public String Name;
    public String TagDescription;
    public String TagName;
    public String TagFieldName;
    /**
     * Boxed, unlike PlaceId, so a reading can arrive without an address and stay null.
     */
    public Integer Address;

    public String ValueType;
    public String Value;

    public String Status;
    public String Mark;
    public String State;
    public String Units;

    public boolean TagHasBindingToAlarm;
}
