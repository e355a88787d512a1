/*
 * Describes one read request with its identity, device and connection details, progress, failure
 * details and text timestamps. The raw Status code is exposed as a ReadStatus through
 * getReadStatus.
 */
package cz.syvonex.avedroid.models.reading;

import cz.syvonex.avedroid.models.base.SelectableObject;

public class ReadRequest extends SelectableObject
{
    public String Guid;
    public String Title;
    public String Note;
    public String Group;
    public String DeviceType;
    public String StatusDescription;
    public String ConnectionType;
    public String ConnectionNumber;
    public String ConnectionDescription;
    public String PlaceId;
    public int DeviceDriverId;
    public int Status;
    public String Created;
    public String Closed;
    public String CreatedBy;
    public String LastAccessTime;
    public int RegionId;
    public int Progress;
    public int FailureCode;
    public int FailureSource;
    public String FailureSourceDescription;

    /**
     * Converts the integer Status through ReadStatus.fromValue, so a code matching no constant,
     * such as 42, gives UNKNOWN.
     */
    public ReadStatus getReadStatus()
    {
        return ReadStatus.fromValue(this.Status);
    }
}
