/*
 * Holds the values for one communication test; one instance is shared through
 * CommunicationTestActivity.parameters and sent to the server.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import java.util.UUID;

public class CommunicationTestParameters {
    public String connectionNumber;
    public DeviceType deviceType;
    public int address1;
    public int address2;
    public int connectionTypeId;
    public int deviceDriverId;
    public String deviceParametersAsJson;
    public String guid;

    public CommunicationTestParameters() {
        connectionNumber = "";
        deviceType = DeviceType.DatcomAMR;
        connectionTypeId = 100;
        deviceDriverId = 11;
        deviceParametersAsJson = "";
    }

    /**
     * Replaces guid with a new random UUID string; guid stays null until first called.
     */
    public void resetGuid() {
        this.guid = getNewGuid();
    }

    private String getNewGuid(){
        return UUID.randomUUID().toString();
    }
}
