/*
 * Battery level, voltage and timestamp, plus level and voltage histories in key insertion order.
 */
package cz.syvonex.avedroid.models.devices;

import java.util.Date;
import java.util.LinkedHashMap;

public class BatteryStatus {

    public float batteryLevel;
    public float batteryVoltage;
    public Date timestamp;

    public LinkedHashMap<String, Float> levelHistory;
    public LinkedHashMap<String, Float> voltageHistory;

}
