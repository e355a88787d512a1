/*
 * Data for one data pump job: its identifiers, type, schedule interval, enabled and error flags,
 * the alarm used on error, and its next and last run times. Selection state is inherited from
 * SelectableObject.
 */
package cz.syvonex.avedroid.models.dataPumps;

import android.text.TextUtils;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class DataPump extends SelectableObject {

    public int id;
    public int serverId;
    public int regionId;

    public String guid;
    public String name;
    public String description;
    public String type;
    public String typeDescription;
    public int interval;
    public String repeatInterval;
    public String repeatIntervalDescription;
    public boolean enabled;
    public boolean inError;
    public boolean alarmOnErrorEnabled;
    public int alarmIdOnError;
    public Date nextExecutionTime;
    public Date lastExecutionTime;

    /**
     * Shows the name, or typeDescription when the name is null or empty, which may itself be null.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(name) ? typeDescription : name;
    }
}
