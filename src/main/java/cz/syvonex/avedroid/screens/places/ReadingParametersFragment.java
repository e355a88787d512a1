/*
 * Shows the reading parameters of one place, covering primary and secondary connection details,
 * reading servers, channels and limits, and opens a communication test for either connection. The
 * host must call setFragmentListener and onInitialize first, since onRefresh and the button
 * handlers use listener, serverApi and place without null checks. onActivityCreated wires the
 * buttons and shows default values. onRefresh fetches the parameters asynchronously, and updateUi
 * copies them into the activity's views, resolving server and connection type names from
 * application-wide lists.
 */
package cz.syvonex.avedroid.screens.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.ConnectionType;
import cz.syvonex.avedroid.models.reading.ReadingParameters;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.screens.communicationTest.CommunicationTestActivity;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

import java.util.HashMap;
import java.util.Map;

public class ReadingParametersFragment extends Fragment implements IFragment {
    private FragmentListener listener;
    private AveRestApi serverApi;
    private Place place;
    /**
     * Null before onActivityCreated; after that it holds defaults until onRefresh succeeds, then
     * the fetched data.
     */
    ReadingParameters readingParameters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.reading_parameters_fragment, container, false);
    }

    @Override
    public int getTitle() {
        return R.string.reading_parameters_fragment_title;
    }

    @Override
    public void onInitialize(AveRestApi api, Place place) {
        // Only stores the values; nothing is fetched until onRefresh.
        serverApi = api;
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tells the host the view now exists; skipped when no listener has been set yet.
        if (listener != null) {
            listener.onFragmentReady(this);
        }

        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommand("showSummary");
            }
        });

        getView().findViewById(R.id.show_communication_test_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the static CommunicationTestActivity.parameters from the primary
                // connection before asking the host to switch; when readingParameters is null the
                // shared parameters keep their earlier values.
                if (readingParameters != null) {
                    CommunicationTestActivity.parameters.connectionNumber = readingParameters.primaryConnectionNumber;
                    CommunicationTestActivity.parameters.connectionTypeId = readingParameters.primaryConnectionType;
                    CommunicationTestActivity.parameters.deviceDriverId = readingParameters.primaryDeviceDriverId;
                    CommunicationTestActivity.parameters.address1 = readingParameters.address1;
                    CommunicationTestActivity.parameters.address2 = readingParameters.address2;
                }

                listener.onCommand("switchToCommunicationTest");
            }
        });

        getView().findViewById(R.id.secondary_connection_show_communication_test_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the primary button but with the secondary number, type and driver id;
                // address1 and address2 are shared by both connections.
                if (readingParameters != null) {
                    CommunicationTestActivity.parameters.connectionNumber = readingParameters.secondaryConnectionNumber;
                    CommunicationTestActivity.parameters.connectionTypeId = readingParameters.secondaryConnectionType;
                    CommunicationTestActivity.parameters.deviceDriverId = readingParameters.secondaryDeviceDriverId;
                    CommunicationTestActivity.parameters.address1 = readingParameters.address1;
                    CommunicationTestActivity.parameters.address2 = readingParameters.address2;
                }

                listener.onCommand("switchToCommunicationTest");
            }
        });

        readingParameters = new ReadingParameters();  // shows default values until the data is loaded
        updateUi();
    }

    @Override
    public void onRefresh() {
        // Progress is hidden on both success and failure; on failure the values shown before stay
        // on screen.
        listener.showProgressBar();

        serverApi.getReadingParametersAsync(place.Id, getActivity(), new RestApi.Callback<ReadingParameters>() {
            @Override
            public void success(ReadingParameters data) {
                readingParameters = data;
                updateUi();
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception ex) {
                ex.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi() {
        // Both guards make this a no-op before any data exists or once the fragment is detached
        // and getActivity returns null, as when a callback arrives after the screen is left.
        if (readingParameters == null)
            return;

        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        try {
            // Maps each label view id to its text, filled by the anonymous HashMap's instance
            // initializer; views are found in the whole activity, not only this fragment's view.
            Map<Integer, String> labelsMap = new HashMap<Integer, String> () {
                {
                    put(R.id.primary_connection_number, readingParameters.primaryConnectionNumber);
                    put(R.id.secondary_connection_number, readingParameters.secondaryConnectionNumber);
                    put(R.id.primary_connection_type, getConnectionType(readingParameters.primaryConnectionType));
                    put(R.id.secondary_connection_type, getConnectionType(readingParameters.secondaryConnectionType));
                    put(R.id.primary_reading_server, getServerName(readingParameters.primaryDeviceDriverId));
                    put(R.id.secondary_reading_server, getServerName(readingParameters.secondaryDeviceDriverId));
                    put(R.id.primary_read_channel, readingParameters.primaryChannelGuid);
                    put(R.id.secondary_read_channel, readingParameters.secondaryChannelGuid);

                    // Numbers are turned into text so they go through the same setText loop as the
                    // strings.
                    put(R.id.call_repeat, Integer.toString(readingParameters.callRepeat));
                    put(R.id.priority, Integer.toString(readingParameters.priority));
                    put(R.id.max_reading_time, Integer.toString(readingParameters.maxReadingTimeInMinutes));
                }
            };

            // A view missing from the layout yields a null TextView; the exception is caught below
            // and only printed, so views later in the loop and the checkboxes stay unchanged.
            for (Integer id : labelsMap.keySet()) {
                TextView textView = activity.findViewById(id);
                textView.setText(labelsMap.get(id));
            }

            CheckBox checkBox = activity.findViewById(R.id.use_secondary_connection);
            checkBox.setChecked(readingParameters.useSecondaryConnection);

            checkBox = activity.findViewById(R.id.log_communication);
            checkBox.setChecked(readingParameters.logCommunication);

            // The secondary title, table and test button are hidden when the secondary number is
            // null or empty; the use_secondary_connection box is set either way.
            int visibility = TextUtils.isEmpty(readingParameters.secondaryConnectionNumber) ? View.GONE : View.VISIBLE;
            activity.findViewById(R.id.secondary_connection_title).setVisibility(visibility);
            activity.findViewById(R.id.secondary_connection_table).setVisibility(visibility);
            activity.findViewById(R.id.secondary_connection_show_communication_test_button).setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids of zero or below show "-"; otherwise the matching server's name, and if the list is null
     * or has no match the id itself, so 7 shows "7".
     */
    private String getServerName(int id) {
        if (id <= 0)
            return "-";

        if (AveDroidApplication.servers != null) {
            for (Server server : AveDroidApplication.servers) {
                if (server.id == id)
                    return server.name;
            }
        }

        return Integer.toString(id);
    }

    /**
     * Only 0 means none here, unlike getServerName, so a negative id with no matching type is
     * shown as a number, e.g. -1 gives "-1".
     */
    private String getConnectionType(int connectionTypeId) {
        if (connectionTypeId == 0)
            return "-";

        if (AveDroidApplication.connectionTypes != null) {
            for (ConnectionType connectionType : AveDroidApplication.connectionTypes) {
                if (connectionType.id == connectionTypeId)
                    return connectionType.description;
            }
        }

        return Integer.toString(connectionTypeId);
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        // Stores the host used for progress bars, readiness and commands.
        this.listener = listener;
    }
}
