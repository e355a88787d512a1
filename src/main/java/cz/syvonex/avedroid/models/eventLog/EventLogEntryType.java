/*
 * Lists the severity types of event log entries, each with an integer code, and maps a code back
 * to its constant.
 */
package cz.syvonex.avedroid.models.eventLog;

public enum EventLogEntryType
{
    ENTRY_TYPE_ERROR(0),
    ENTRY_TYPE_FAILURE_AUDIT(1),
    ENTRY_TYPE_INFO(2),
    ENTRY_TYPE_SUCCESS_AUDIT(3),
    ENTRY_TYPE_WARNING(4);

    /**
     * Cached once, because values() builds a new array on every call.
     */
    static final EventLogEntryType[] values = EventLogEntryType.values();
    private final int value;

    EventLogEntryType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static EventLogEntryType fromInteger(int x)
    {
        // Indexes by declaration order, which matches the codes 0–4 only while the constants keep
        // this order; codes from 5 up fall back to ENTRY_TYPE_INFO.
        if(x < values.length) {
            return values[x];
        }
        else return ENTRY_TYPE_INFO;
    }
}
