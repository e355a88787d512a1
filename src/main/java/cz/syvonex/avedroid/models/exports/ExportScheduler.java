/*
 * Describes one scheduled export: its ids, name and description, its last and next execution
 * times, and an enabled flag.
 */
package cz.syvonex.avedroid.models.exports;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class ExportScheduler extends SelectableObject
{
    public int Id;
    public int RegionId;
    public String Name;
    public String Description;
    public Date LastExecutionTime;
    public Date NextExecutionTime;
    public boolean Enabled;
}
