/*
 * Describes one export file by name, type, creation time and size in kilobytes, and extends
 * SelectableObject.
 */
package cz.syvonex.avedroid.models.exports;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class ExportFile extends SelectableObject
{
    public String Name;
    public String Type;
    public Date Created;
    public int SizeInKb;
}
