/*
 * Lets a page fetch the current query parameters from its host.
 */
package cz.syvonex.avedroid.screens.deviceData;

import cz.syvonex.avedroid.services.AveRestApi;

public interface DeviceDataFragmentListener extends FragmentListener {
    AveRestApi.DeviceDataParameters getDeviceDataParameters();
}
