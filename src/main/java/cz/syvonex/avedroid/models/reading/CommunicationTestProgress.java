/*
 * Reports the progress of one communication test by guid and device serial number, with amounts, a
 * description and an error flag.
 */
package cz.syvonex.avedroid.models.reading;

public class CommunicationTestProgress
{
    public String Guid;
    public int Progress;
    public String DeviceSerialNumber;
    public double OperatingAmount;
    public double ConvertAmount;
    public String Description;
    public boolean Error;
}
