/*
 * One named device parameter, with its value and data type kept as strings and a read-only flag.
 */
package cz.syvonex.avedroid.models.devices;

public class DeviceParameter {
    public String fieldName;
    public String description;
    public String value;
    public String dataType;
    public boolean isReadOnly;
}
