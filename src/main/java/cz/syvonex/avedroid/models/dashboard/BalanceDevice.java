/*
 * Plain holder for one device's name, identifiers, connection method, value and read status.
 */
package cz.syvonex.avedroid.models.dashboard;

public class BalanceDevice {
    public String Name;
    public String PlaceGuid;
    public String DealerIdentification;
    public int ConnectionMethod;
    public double Value;
    public int ReadStatus;

    public BalanceDevice() {
    }
}
