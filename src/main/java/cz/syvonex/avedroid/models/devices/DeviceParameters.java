/*
 * Two lists of device parameters: base and extended. The typed accessors look up a key in the base
 * list and turn the found text into a value. A key that is missing gives a default value.
 */
package cz.syvonex.avedroid.models.devices;

import java.util.ArrayList;

public class DeviceParameters {

    public ArrayList<DeviceParameter> baseParameters;
    public ArrayList<DeviceParameter> extendedParameters;

    /**
     * Returns the first base parameter whose fieldName matches the key, ignoring case. Returns
     * null when the list is null or nothing matches. Only baseParameters are searched.
     */
    private DeviceParameter getBaseParameter(String key) {
        if (baseParameters == null) {
            return null;
        }

        for (DeviceParameter param : baseParameters) {
            if (key.equalsIgnoreCase(param.fieldName)) {
                return param;
            }
        }

        return null;
    }

    /**
     * A missing parameter gives false. Otherwise only the text "true", in any case, gives true, so
     * "1" or "yes" give false.
     */
    public boolean getBool(String key) {
        final DeviceParameter parameter = getBaseParameter(key);
        if (parameter == null) {
            return false;
        }

        return Boolean.parseBoolean(parameter.value);
    }

    /**
     * A missing parameter gives "". A parameter that is present returns its value as stored, which
     * may be null.
     */
    public String getString(String key) {
        final DeviceParameter parameter = getBaseParameter(key);
        if (parameter == null) {
            return "";
        }
        return parameter.value;
    }
}
