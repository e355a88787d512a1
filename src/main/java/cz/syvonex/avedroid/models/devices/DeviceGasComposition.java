/*
 * Wrapper that holds a gas composition under the field name settings.
 */
package cz.syvonex.avedroid.models.devices;

public class DeviceGasComposition {
    public GasComposition settings;
}
