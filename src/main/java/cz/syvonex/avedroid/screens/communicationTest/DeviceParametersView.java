/*
 * Per-device-type form: buildUi binds and fills a layout, getParametersAsJson reads it back.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.view.View;

public abstract class DeviceParametersView {
    public abstract void buildUi(CommunicationTestParameters parameters, View view);

    public abstract String getParametersAsJson();
}
