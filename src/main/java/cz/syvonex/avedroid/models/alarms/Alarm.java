/*
 * Data for one alarm: identifiers, origin, message text, the times it moved through its life, and
 * who acknowledged or annotated it. Selection state is inherited from SelectableObject. Two
 * methods derive display output from these fields. getAlarmImage picks an icon resource from the
 * active, acknowledgement and note flags. toString fills the localized alarm_detail string
 * resource, using DateExtensions to format each date.
 */
package cz.syvonex.avedroid.models.alarms;

import android.text.TextUtils;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SelectableObject;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.Date;

public class Alarm extends SelectableObject {

    public int id;
    public int alarmID;
    public String region;

    public String source;
    public String category;
    public String device;

    public String message;
    public Date timeGenerated;
    public Date timeAcknowledged;
    public Date timeAnnotated;
    public Date timeWritten;
    public Date timeTerminated;
    public String acknowledgeUser;
    public String annotationUser;
    public boolean acknowledged;
    public boolean acknowledgementRequired;
    public String note;
    public boolean isActive;
    public String tagName;
    public String tagValue;
    public String data;
    public String timeGeneratedRelative;

    /**
     * The checks run in order and each later one overrides the earlier. An alarm that needs
     * acknowledgement starts blue, otherwise gray. Active turns it red. Acknowledged wins over
     * both: gray if the note is null or empty, green otherwise. Example: active, acknowledged,
     * note "checked" gives green.
     */
    public int getAlarmImage(){
        int iconId = acknowledgementRequired ? R.drawable.ic_alarms_blue : R.drawable.ic_alarms_gray;
        iconId = isActive ? R.drawable.ic_alarms_red : iconId;

        if (acknowledged) {
            iconId = TextUtils.isEmpty(note) ? R.drawable.ic_alarms_gray : R.drawable.ic_alarms_green;
        }
        return iconId;
    }

    @Override
    public String toString() {
        // A fresh DateExtensions is made on each call. The thirteen arguments must stay in the
        // order the alarm_detail format string expects, or fields would show under the wrong
        // labels.
        final DateExtensions dateExtensions = new DateExtensions();

        return String.format(AveDroidApplication.instance.getString(R.string.alarm_detail),
                 message, source, dateExtensions.toDateTimeString(timeGenerated),  dateExtensions.toDateTimeString(timeWritten),
                dateExtensions.toDateTimeString(timeAcknowledged),  dateExtensions.toDateTimeString(timeTerminated), category,
                acknowledgeUser, device, tagName, tagValue, data, note
        );
    }
}
