/*
 * Contract each device data page meets so the host can wire, initialize, refresh and title it the
 * same way.
 */
package cz.syvonex.avedroid.screens.deviceData;

import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.services.AveRestApi;

public interface IFragment {
    void onInitialize(AveRestApi api, Place place);
    void onRefresh();
    void setFragmentListener(FragmentListener listener);
    int getTitle();
}
