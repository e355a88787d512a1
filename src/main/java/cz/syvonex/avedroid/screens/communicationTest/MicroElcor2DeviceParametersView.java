/*
 * Form for the Micro Elcor 2. buildUi binds the address, password, password-id and protocol
 * widgets, fills the addresses from the shared parameters and resets the rest. getParametersAsJson
 * reads them back into a JSON string with a fixed deviceType.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syvonex.avedroid.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MicroElcor2DeviceParametersView extends DeviceParametersView {
    TextView address1TextView;
    TextView address2TextView;
    TextView readPasswordTextView;
    TextView writePasswordTextView;
    Spinner writePasswordIdSpinner;
    CheckBox useProtocolElgas2;

    public void buildUi(CommunicationTestParameters parameters, View view) {
        address1TextView = view.findViewById(R.id.micro_elcor2_address_1);
        address2TextView = view.findViewById(R.id.micro_elcor2_address_2);
        readPasswordTextView = view.findViewById(R.id.micro_elcor2_read_password);
        writePasswordTextView = view.findViewById(R.id.micro_elcor2_write_password);
        writePasswordIdSpinner = view.findViewById(R.id.micro_elcor2_write_password_id);
        useProtocolElgas2 = view.findViewById(R.id.micro_elcor2_elgas_2_protocol);

        address1TextView.setText(Integer.toString(parameters.address1));
        address2TextView.setText(Integer.toString(parameters.address2));
        // Passwords start empty and the Elgas 2 box checked on every build, so replacing the form
        // resets them.
        readPasswordTextView.setText("");
        writePasswordTextView.setText("");
        useProtocolElgas2.setChecked(true);

        ArrayAdapter adapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_item, getPasswordIds());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        writePasswordIdSpinner.setAdapter(adapter);
    }

    /**
     * Gives 22 ids, "01" through "22", zero-padded by %02d; the spinner starts on "01".
     */
    private List<String> getPasswordIds() {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= 22; i++) {
            ids.add(String.format("%02d", i));
        }
        return ids;
    }

    /**
     * Empty addresses are sent as "0" and written back to their fields. Every value is a JSON
     * string, including useProtocolElgas2, which is sent as "true" or "false" from the checkbox's
     * checked state. The passwords are escaped as JSON.
     */
    public String getParametersAsJson() {
        CharSequence address1 = address1TextView.getText();
        CharSequence address2 = address2TextView.getText();
        CharSequence readPassword = readPasswordTextView.getText();
        CharSequence writePassword = writePasswordTextView.getText();
        // The selected id string, e.g. "07", sent inside quotes as it is.
        String writePasswordId = writePasswordIdSpinner.getSelectedItem().toString();

        if (TextUtils.isEmpty(address1)) {
            address1 = "0";
            address1TextView.setText(address1);
        }
        if (TextUtils.isEmpty(address2)) {
            address2 = "0";
            address2TextView.setText(address2);
        }
        if (TextUtils.isEmpty(writePasswordId)) {
            writePasswordId = "01";
        }

        String format = "{\"deviceType\":\"MicroElcor2\",\"address1\":\"%s\",\"address2\":\"%s\",\"readPassword\":%s,\"writePassword\":%s,\"writePasswordId\":\"%s\",\"useProtocolElgas2\":\"%s\"}";
        // With defaults this gives
        // {"deviceType":"MicroElcor2","address1":"0","address2":"0","readPassword":"","writePassword":"","writePasswordId":"01","useProtocolElgas2":"true"}.
        return String.format(format, address1, address2, JSONObject.quote(readPassword.toString()), JSONObject.quote(writePassword.toString()), writePasswordId, useProtocolElgas2.isChecked() ? "true" : "false");
    }
}
