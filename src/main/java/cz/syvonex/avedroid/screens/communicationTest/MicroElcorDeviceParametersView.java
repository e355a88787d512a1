/*
 * Lets the user enter two numeric addresses and a protocol option for a MicroElcor communication
 * test, and turns them into a JSON string. buildUi must run first, because it binds the three
 * views that getParametersAsJson later reads.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.syvonex.avedroid.R;

public class MicroElcorDeviceParametersView extends DeviceParametersView {

	TextView address1TextView;
	TextView address2TextView;
	CheckBox useProtocolElgas2;

	@Override
	public void buildUi(CommunicationTestParameters lastTestParameters, View viewContainer) {

		address1TextView = viewContainer.findViewById(R.id.micro_elcor_address_1);
		address2TextView = viewContainer.findViewById(R.id.micro_elcor_address_2);
		useProtocolElgas2 = viewContainer.findViewById(R.id.micro_elcor_elgas_2_protocol);

		address1TextView.setText(Integer.toString(lastTestParameters.address1));
		address2TextView.setText(Integer.toString(lastTestParameters.address2));
		// The protocol box starts checked on every build, whatever the last parameters say; only
		// the two addresses are taken from them.
		useProtocolElgas2.setChecked(true);

	}

	@Override
	public String getParametersAsJson() {
		// {"deviceType":"MicroElcor","address1":"1","address2":"2","useProtocolElgas2":"true/false"}
		String format = "{\"deviceType\":\"MicroElcor\",\"address1\":\"%s\",\"address2\":\"%s\",\"useProtocolElgas2\":\"%s\"}";

		CharSequence address1 = address1TextView.getText();
		CharSequence address2 = address2TextView.getText();

		// An empty field is written back as "0" in the view as well as in the output. So address1
		// "5", an empty address2 and a checked box give
		// {"deviceType":"MicroElcor","address1":"5","address2":"0","useProtocolElgas2":"true"}.
		if (TextUtils.isEmpty(address1)) {
			address1TextView.setText("0");
			address1 = "0";
		}

		if (TextUtils.isEmpty(address2)) {
			address2TextView.setText("0");
			address2 = "0";
		}

		return String.format(format, address1, address2,
							useProtocolElgas2.isChecked() ? "true" : "false");
	}
}
