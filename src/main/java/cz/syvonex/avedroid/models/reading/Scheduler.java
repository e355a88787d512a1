/*
 * Describes one reading scheduler by id, guid, region, name and description. It keeps first, last
 * and next reading times along with text forms of the last one, an enabled flag, and read-state,
 * connection and device driver settings.
 */
package cz.syvonex.avedroid.models.reading;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class Scheduler extends SelectableObject
{
    public int id;
    public String lastReadingTimeDescription;
    public String name;
    public Date lastReadingTime;
    public String lastReadingRelativeTime;
    public Date nextReadingTime;
    public Date firstReadingTime;
    public String readStateOption;
    public boolean enabled;
    public String connectionOption;
    public int deviceDriverId;
    public String description;
    public boolean useDeviceDriver;
    public String guid;
    public int regionId;
}
