/*
 * Holds one event log record and derives from it an icon and failure, success and warning flags.
 * getImageByType first checks whether eventId is one of a fixed set of user-event ids. If it is,
 * the method picks a client icon by matching substrings in source. Otherwise, or when no substring
 * matches, it converts entryType through EventLogEntryType.fromInteger and picks a severity icon.
 * The flag methods read only eventId and entryType.
 */
package cz.syvonex.avedroid.models.eventLog;

import cz.syvonex.avedroid.R;

import java.util.Date;

public class EventLogEntry
{
    public int eventId;
    public Date timeGenerated;
    public String timeGeneratedRelative;
    public String user;
    public String source;
    public String machine;
    public String type;
    public int entryType;
    public String data;
    public String message;
    public String category;

    public int getImageByType()
    {
        if(isUserEvent())
        {
            // A local copy lets a null source act as an empty string without changing the field,
            // since contains would throw on null.
            String source = this.source;
            if (source == null) {
                source = "";
            }

            // The order of the tests settles overlaps: a source containing both "Mob" and
            // "Android" gets the mobile icon. A source that matches nothing leaves the if and gets
            // a severity icon.
            if (source.contains("Mob"))
            {
                // mobile client
                return R.drawable.ic_users_mobile_client;
            }
            else if (source.contains("Android"))
            {
                // android client
                return R.drawable.ic_users_android_client;
            }
            else if (source.contains("Internet") || source.contains("Web"))
            {
                // web client
                return R.drawable.ic_users_web_client;
            }
            else if (source.contains("Windows") || source.contains("Smart"))
            {
                // windows client
                return R.drawable.ic_users_windows_client;
            }
        }

        // An entryType of 5 or more comes back from fromInteger as ENTRY_TYPE_INFO, so it gets the
        // info icon.
        switch (EventLogEntryType.fromInteger(entryType))
        {
            case ENTRY_TYPE_INFO:
                return R.drawable.ic_system_events_info;
            case ENTRY_TYPE_WARNING:
                return R.drawable.ic_system_events_warning;
            case ENTRY_TYPE_ERROR:
                return R.drawable.ic_system_events_error;
            case ENTRY_TYPE_SUCCESS_AUDIT:
                return R.drawable.ic_system_events_success_audit;
            case ENTRY_TYPE_FAILURE_AUDIT:
                return R.drawable.ic_system_events_failure_audit;
            default:
                return R.drawable.ic_system_events_info;
        }
    }

    /**
     * Only these five ids take the source-based client-icon path in getImageByType.
     */
    private boolean isUserEvent()
    {
        return  (this.eventId == 101 || this.eventId == 102 || this.eventId == 204 ||
                 this.eventId == 500 || this.eventId == 502);
    }

    public boolean isFailureEvent()
    {
        // True for an error-type entry, and also for eventId 1308 whatever its type.
        return EventLogEntryType.fromInteger(entryType) == EventLogEntryType.ENTRY_TYPE_ERROR || this.eventId == 1308;
    }

    public boolean isSuccessEvent()
    {
        return this.eventId == 1305;
    }

    public boolean isWarningEvent()
    {
        return EventLogEntryType.fromInteger(entryType) == EventLogEntryType.ENTRY_TYPE_WARNING;
    }
}
