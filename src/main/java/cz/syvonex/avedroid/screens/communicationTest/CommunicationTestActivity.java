/*
 * Lets the user set up a communication test for one metering device and start it on the server.
 * All input lives in the static parameters object: bindParametersToUi copies it into the widgets,
 * fillParametersFromUi copies the widgets back, and the device-type spinner swaps in a per-type
 * form whose DeviceParametersView produces the device JSON. Starting a test fills the parameters,
 * draws a new guid and sends them with startCommunicationTestAsync. On success
 * CommunicationTestProgressActivity opens and reads the same static parameters to follow that
 * guid.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.ConnectionType;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunicationTestActivity extends BaseActivity {

    /**
     * Static, so it outlives this activity instance and is read by
     * CommunicationTestProgressActivity for the guid; the form reopens with the last values copied
     * into it.
     */
    public static CommunicationTestParameters parameters = new CommunicationTestParameters();
    private boolean firstTimeTriggered;
    /**
     * Form object for the device layout currently in layout_holder; replaced by
     * getDeviceParametersViewFor and asked for JSON by startCommunicationTest.
     */
    private DeviceParametersView deviceParametersView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication_test);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        bindParametersToUi();

        // Swiping right on the scroll view acts like the back button.
        findViewById(R.id.scrollView).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                onBackPressed();
            }
        });

        findViewById(R.id.communication_test_start_comm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCommunicationTest();
            }
        });

        this.firstTimeTriggered = true;

        ((Spinner) findViewById(R.id.device_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView, int pos, long id) {
                // The first selection event, which a Spinner delivers for its initial item, is
                // ignored so the form built in bindParametersToUi is not rebuilt right away.
                if (CommunicationTestActivity.this.firstTimeTriggered) {
                    CommunicationTestActivity.this.firstTimeTriggered = false;
                } else {
                    // Copies the widgets first, so the new device type reaches parameters and the
                    // connection number and spinners survive the swap; values typed in the old
                    // device form are not read here and are lost when it is replaced.
                    fillParametersFromUi();
                    insertDeviceParametersView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Without internet it only shows a toast. Otherwise the order is: widgets to parameters, new
     * guid, device JSON from the current form. The server is called only when the connection
     * number is non-empty; otherwise a message box is shown and nothing is sent.
     */
    private void startCommunicationTest() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }
        fillParametersFromUi();
        // Each start gets a fresh UUID, so the progress screen and any cancel request address this
        // run and not an earlier one.
        parameters.resetGuid();
        // getParametersAsJson may write defaults such as "0" back into empty form fields.
        parameters.deviceParametersAsJson = deviceParametersView.getParametersAsJson();
        if (TextUtils.isEmpty(parameters.connectionNumber)) {
            MessageBox.show(CommunicationTestActivity.this, getString(R.string.communication_test_document_title), getString(R.string.communication_test_document_description));
        } else {
            AveDroidApplication.serverApi.startCommunicationTestAsync(parameters, CommunicationTestActivity.this, new RestApi.Callback<String>() {
                @Override
                public void success(String response) {
                    startActivity(new Intent(CommunicationTestActivity.this, CommunicationTestProgressActivity.class));
                    // New screen slides in from the right; closeThisScreen on the progress screen
                    // plays the reverse.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                @Override
                public void failure(Exception exception) {
                    // On failure the user stays on this screen with the exception message.
                    MessageBox.show(CommunicationTestActivity.this, CommunicationTestActivity.this.getString(R.string.communication_test_document_title), exception.getMessage());
                }
            });
        }
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
        // nemame zadne menu v tomto screen
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.communication_test_document_title;
    }

    /**
     * All steps share one catch, so a failure in any step skips the steps after it and the error
     * is only printed.
     */
    private void bindParametersToUi() {
        try {
            ((TextView) findViewById(R.id.primary_connection_number)).setText(parameters.connectionNumber);
            setConnectionTypesSpinner();
            setReadingServerSpinner();
            setDeviceTypesSpinner();
            insertDeviceParametersView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no reading server listed, the server id keeps its old value. Any other failure stops
     * the copy at that point, and the remaining fields keep their old values.
     */
    private void fillParametersFromUi() {
        try {
            parameters.connectionNumber = ((TextView) findViewById(R.id.primary_connection_number)).getText().toString();

            final Spinner spinner_connection_type = findViewById(R.id.primary_connection_type);
            final ConnectionType connType = (ConnectionType) spinner_connection_type.getSelectedItem();
            parameters.connectionTypeId = connType.id;

            final Spinner spinner_reading_servers = findViewById(R.id.primary_reading_server);
            final Server readingServer = (Server) spinner_reading_servers.getSelectedItem();
            if (readingServer != null)
                parameters.deviceDriverId = readingServer.id;

            Spinner spinner_device_type = findViewById(R.id.device_type);
            // Read last, so a failure in an earlier step leaves deviceType unchanged.
            parameters.deviceType = (DeviceType) spinner_device_type.getSelectedItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the entry whose id equals parameters.connectionTypeId; with no match selPos stays 0,
     * the first entry. Example: ids 50, 100, 200 with connectionTypeId 100 give selPos 1.
     */
    private void setConnectionTypesSpinner() {
        List<ConnectionType> types = new ArrayList<ConnectionType>();
        int pos = 0;
        int selPos = 0;
        for (ConnectionType type : AveDroidApplication.connectionTypes) {
            types.add(type);
            if (type.id == parameters.connectionTypeId) selPos = pos;
            pos += 1;
        }

        assignDataToSpinner(R.id.primary_connection_type, types, selPos);
    }

    private void setReadingServerSpinner() {
        List<Server> servers = new ArrayList<Server>();
        int pos = 0;
        int selPos = 0;
        // pos counts only servers that are added, so selPos indexes the filtered list the adapter
        // shows.
        for (Server server : AveDroidApplication.servers) {
            if (server.id == -1) {    // skip the default value
                continue;
            }
            // Only servers whose type is DeviceDriver, in any letter case, are offered.
            if (server.type.equalsIgnoreCase("DeviceDriver")) {
                servers.add(server);
                if (server.id == parameters.deviceDriverId) selPos = pos;
                pos += 1;
            }
        }

        assignDataToSpinner(R.id.primary_reading_server, servers, selPos);
    }

    private void setDeviceTypesSpinner() {
        // values() returns a new array on each call and Arrays.asList wraps it, so the in-place
        // sort below is allowed and leaves the enum untouched.
        List<DeviceType> deviceTypes = Arrays.asList(DeviceType.values());

        // Sorted by display name from DeviceType.toString, ignoring case; e.g. "Datcom 2" comes
        // before "Datcom AMR" because '2' sorts before 'a'.
        Collections.sort(deviceTypes, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return a.toString().compareToIgnoreCase(b.toString());
            }
        });

        int pos = 0;
        int selPos = 0;
        // The index is computed after sorting, so it matches the order the spinner shows.
        for (DeviceType type : deviceTypes) {
            if (type == parameters.deviceType) selPos = pos;
            pos += 1;
        }

        assignDataToSpinner(R.id.device_type, deviceTypes, selPos);
    }

    private void assignDataToSpinner(int resourceId, List dataList, int indexToSelect) {
        // The spinner displays each item through its toString.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(resourceId);
        spinner.setAdapter(adapter);
        spinner.setSelection(indexToSelect);
    }

    private void insertDeviceParametersView() {
        View view = getDeviceParametersViewFor(parameters.deviceType);
        LinearLayout linearLayout = findViewById(R.id.layout_holder);
        // Clearing first keeps exactly one device form in the holder.
        linearLayout.removeAllViews();
        linearLayout.addView(view);
    }

    /**
     * Besides returning the inflated view, sets deviceParametersView to the matching form object.
     * Elcor94, MicroElcor and MicroElcor2 have their own layout and form; every other type, e.g.
     * DatcomAMR, uses the Elgas II base layout and form.
     */
    private View getDeviceParametersViewFor(DeviceType deviceType) {
        int layoutResourceId = R.layout.device_params_elgas_ii_base;
        switch (deviceType) {
            case Elcor94:
                layoutResourceId = R.layout.device_parameters_elcor94;
                deviceParametersView = new Elcor94DeviceParametersView();
                break;
            case MicroElcor:
                layoutResourceId = R.layout.device_parameters_micro_elcor;
                deviceParametersView = new MicroElcorDeviceParametersView();
                break;
            case MicroElcor2:
                layoutResourceId = R.layout.device_parameters_micro_elcor2;
                deviceParametersView = new MicroElcor2DeviceParametersView();
                break;
            default:
                deviceParametersView = new ElgasIIBaseDeviceParametersView();
                break;
        }
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params are set on the next line for the LinearLayout
        // holder.
        View view = vi.inflate(layoutResourceId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The form fills its fields from the shared parameters, e.g. the addresses.
        deviceParametersView.buildUi(parameters, view);
        return view;
    }
}
