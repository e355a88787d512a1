/*
 * Lists the kinds of event log view, each carrying a fixed integer code that getValue returns.
 */
package cz.syvonex.avedroid.models.eventLog;

public enum EventLogViewType
{
    DEFAULT(0),
    SECURITY(1),
    USER(2),
    SYSTEM(3),
    ERRORS(4),
    CUSTOM(5);


    private final int value;

    EventLogViewType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
