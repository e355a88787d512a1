/*
 * Groups reading settings into a primary and a secondary connection, each given by number, type,
 * channel guid and device driver id, with useSecondaryConnection as a flag for the second. Shared
 * settings cover priority, two addresses, logging, call repeats and a reading time limit in
 * minutes.
 */
package cz.syvonex.avedroid.models.reading;

public class ReadingParameters {
    public String primaryConnectionNumber;
    public int primaryConnectionType;
    public String primaryChannelGuid;
    public String secondaryConnectionNumber;
    public int secondaryConnectionType;
    public String secondaryChannelGuid;
    public int priority;
    public int address1;
    public int address2;
    public boolean logCommunication;
    public int callRepeat;
    public int primaryDeviceDriverId;
    public int secondaryDeviceDriverId;
    public int maxReadingTimeInMinutes;
    public boolean useSecondaryConnection;
}
