/*
 * Form used for every device type without its own layout. buildUi binds the Elgas II base fields,
 * fills the two addresses from the shared parameters and offers fixed protocol and packet-length
 * choices. getParametersAsJson reads the fields back into a JSON string tagged with the device
 * type, so buildUi must run first.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syvonex.avedroid.R;

import org.json.JSONObject;

public class ElgasIIBaseDeviceParametersView extends DeviceParametersView {
    TextView address1TextView;
    TextView address2TextView;
    Spinner protocolSpinner;
    TextView passwordTextView;
    TextView userIdTextView;
    Spinner dataPacketLengthSpinner;
    String deviceType;

    public void buildUi(CommunicationTestParameters parameters, View view) {
        // Constant name, not display name, e.g. "DatcomAMR" rather than "Datcom AMR"; sent as
        // deviceType.
        this.deviceType = parameters.deviceType.name();
        address1TextView = view.findViewById(R.id.elgas_ii_base_address_1);
        address2TextView = view.findViewById(R.id.elgas_ii_base_address_2);
        userIdTextView = view.findViewById(R.id.elgas_ii_base_user_id);
        passwordTextView = view.findViewById(R.id.elgas_ii_base_password);
        protocolSpinner = view.findViewById(R.id.elgas_ii_base_protocol);
        dataPacketLengthSpinner = view.findViewById(R.id.elgas_ii_base_paket);

        // No selection is set, so protocol starts on the first item, Elgas.
        String[] protocolValues = {"Elgas", "Modbus", "Modbus IGD", "Modbus TCP"};
        setSpinnerAdapter(protocolSpinner, protocolValues);

        String[] dataPacketValues = {"128", "256", "512", "1024"};
        setSpinnerAdapter(dataPacketLengthSpinner, dataPacketValues);

        address1TextView.setText(Integer.toString(parameters.address1));
        address2TextView.setText(Integer.toString(parameters.address2));
        // Index 2 of dataPacketValues preselects 512.
        dataPacketLengthSpinner.setSelection(2);
    }

    private void setSpinnerAdapter(Spinner spinner, Object[] data) {
        ArrayAdapter adapter = new ArrayAdapter(spinner.getContext(), android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Empty addresses become "0" and an empty user id becomes "999". These defaults are written
     * back to the fields. The password is sent as typed, even when empty. Every value goes out as
     * a JSON string; the password and user id are escaped as JSON.
     */
    public String getParametersAsJson() {
        CharSequence address1 = address1TextView.getText();
        CharSequence address2 = address2TextView.getText();
        // getSelectedItem relies on the adapters set in buildUi.
        String protocol = protocolSpinner.getSelectedItem().toString();
        CharSequence password = passwordTextView.getText();
        CharSequence userId = userIdTextView.getText();
        String dataPacketLength = dataPacketLengthSpinner.getSelectedItem().toString();

        if (TextUtils.isEmpty(address1)) {
            address1 = "0";
            address1TextView.setText(address1);
        }
        if (TextUtils.isEmpty(address2)) {
            address2 = "0";
            address2TextView.setText(address2);
        }

        if (TextUtils.isEmpty(userId)) {
            userId = "999";
            userIdTextView.setText(userId);
        }
        // The password and userId placeholders have no quotes because JSONObject.quote adds them
        // along with escaping; the other values go inside quotes as they are.
        String format = "{\"deviceType\":\"%s\",\"address1\":\"%s\",\"address2\":\"%s\",\"protocol\":\"%s\",\"password\":%s,\"userId\":%s,\"dataPacketLength\":\"%s\"}";

        // With every field at its default for DatcomAMR this gives
        // {"deviceType":"DatcomAMR","address1":"0","address2":"0","protocol":"Elgas","password":"","userId":"999","dataPacketLength":"512"}.
        return String.format(format, deviceType, address1, address2, protocol, JSONObject.quote(password.toString()), JSONObject.quote(userId.toString()), dataPacketLength);
    }
}
