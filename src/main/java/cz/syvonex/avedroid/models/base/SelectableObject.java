/*
 * Base class whose single flag records whether a list item is selected; Alarm, DataPump and Place
 * extend it.
 */
package cz.syvonex.avedroid.models.base;

public class SelectableObject {
    public boolean isSelected;
}
