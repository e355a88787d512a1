/*
 * Describes one export type by id, description, type text and file extension. toString returns the
 * description, so that text appears wherever the object is converted to a string.
 */
package cz.syvonex.avedroid.models.exports;

public class ExportType
{
    public  int id;
    public String description;
    public String type;
    public String fileExtension;

    @Override
    public String toString()
    {
        return this.description;
    }

    public boolean hasSupportForDeviceGroupName()
    {
        return this.id == 0 || this.id == 4 || this.id == 7 || this.id == 88;
    }

    /**
     * A null type counts as not from a template; any other type containing "FromTemplate" anywhere
     * counts.
     */
    public boolean isExportFromTemplate()
    {
        return this.type != null && this.type.indexOf("FromTemplate") >= 0;
    }
}
