/*
 * A main device choice; toString gives its Name so list widgets show the name.
 */
package cz.syvonex.avedroid.models.dashboard;

public class DashboardMainDevice {
    public String MainDeviceGuid;
    public String Name;

    @Override
    public String toString() {
        return Name;
    }
}
