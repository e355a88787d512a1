/*
 * Form for the Elcor 94: shows address1 from the shared parameters and returns it as JSON with a
 * fixed deviceType.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cz.syvonex.avedroid.R;

public class Elcor94DeviceParametersView extends DeviceParametersView {
    TextView address1TextView;

    public void buildUi(CommunicationTestParameters parameters, View view) {
        address1TextView = view.findViewById(R.id.elcor94_address_1);
        address1TextView.setText(Integer.toString(parameters.address1));
    }

    public String getParametersAsJson() {
        CharSequence address1 = address1TextView.getText();
        // An empty field is sent as "0" and written back, giving
        // {"deviceType":"Elcor94","address1":"0"}.
        if (TextUtils.isEmpty(address1)) {
            address1 = "0";
            address1TextView.setText(address1);
        }
        String format = "{\"deviceType\":\"Elcor94\",\"address1\":\"%s\"}";
        return String.format(format, address1);
    }
}
