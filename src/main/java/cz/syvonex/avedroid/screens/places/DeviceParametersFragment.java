/*
 * Shows the parameters of one place's device as text fields and two check boxes, with buttons for
 * the summary, the gas composition and a map. onActivityCreated wires the buttons and fills the
 * fields from an empty DeviceParameters. onRefresh then fetches the real parameters asynchronously
 * and passes them to updateUi. updateUi also stores the coordinates in gpsCoordinates, which
 * showOnMap reads when the map button is clicked. onInitialize must run before onRefresh, since it
 * supplies serverApi and place.
 */
package cz.syvonex.avedroid.screens.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.DeviceParameters;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

import java.util.HashMap;
import java.util.Map;

public class DeviceParametersFragment extends Fragment implements IFragment
{
    private FragmentListener listener;
    private AveRestApi serverApi;
    private Place place;

    /**
     * Coordinates from the last updateUi with '-' turned into ','. When empty, the map button is
     * hidden and showOnMap does nothing.
     */
    String gpsCoordinates = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.device_parameters_fragment, container, false);
    }

    public void onInitialize(AveRestApi serverApi, Place place)
    {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (listener != null)
            listener.onFragmentReady(this);

        getView().findViewById(R.id.show_summary_button).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onCommand("showSummary");
                }
            });

        getView().findViewById(R.id.show_gas_composition_button).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onCommand("showGasComposition");
                }
            });

        getView().findViewById(R.id.show_gps_button).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showOnMap();
                }
            });

        // display empty parameters
        updateUi(new DeviceParameters());
    }

    @Override
    public void onRefresh()
    {
        listener.showProgressBar();

        serverApi.getDeviceParametersAsync(place.Id, getActivity(), new RestApi.Callback<DeviceParameters>()
        {
            @Override
            public void success(DeviceParameters parameters)
            {
                updateUi(parameters);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception e)
            {
                // On failure the fields keep whatever updateUi last set.
                e.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi(final DeviceParameters parameters)
    {
        // Views are looked up through the activity, so nothing is done once getActivity returns
        // null.
        if (parameters == null) return;

        final FragmentActivity activity = getActivity();

        if (activity == null) return;

        try
        {
            // Each '-' becomes ','; for example "12.5-3.25" gives "12.5,3.25", which showOnMap
            // puts into a geo query.
            gpsCoordinates = parameters.getString("GpsCoordinates").replace('-', ',');

            // Maps each view id to its text. It is an anonymous HashMap filled in its initializer,
            // which is why parameters is final. The GPS button itself shows the coordinate text.
            Map<Integer, String> m = new HashMap<Integer, String>()
            {
                {
                    put(R.id.place_id, String.valueOf(place.Id));
                    put(R.id.name, parameters.getString("ConsumptionPlaceName"));
                    put(R.id.description, parameters.getString("Note"));
                    put(R.id.location, parameters.getString("Location"));
                    put(R.id.type, parameters.getString("DeviceTypeName"));
                    put(R.id.hub, parameters.getString("ParentDeviceGuid"));
                    put(R.id.serial_number, parameters.getString("SerialNumber"));
                    put(R.id.device_id, parameters.getString("IdentificationNumber"));

                    put(R.id.show_gps_button, gpsCoordinates);
                    put(R.id.convert_coefficient, parameters.getString("ConvertCoefficient"));
                    put(R.id.gas_day_begin, parameters.getString("GasDayBegin"));
                    put(R.id.alarm_id, parameters.getString("ReadingFailureAlarmId"));
                    put(R.id.firmware_version, parameters.getString("FirmwareVersion"));
                    put(R.id.software_version, parameters.getString("SoftwareVersion"));
                    put(R.id.parameters_as_text, parameters.getString("ParamsAsText"));
                }
            };

            // Each id is cast to TextView with no null check. A failure is caught below and leaves
            // the views not yet reached unchanged, including the check boxes and button
            // visibility.
            for (int id : m.keySet())
                ((TextView) activity.findViewById(id)).setText(m.get(id));

            ((CheckBox) activity.findViewById(R.id.alarm_on_reading_failure)).setChecked(parameters.getBool("AlarmOnReadingFailure"));
            ((CheckBox) activity.findViewById(R.id.configuration_required)).setChecked(parameters.getBool("ConfigurationRequired"));

            // The map button shows only when there are coordinates, and the gas composition button
            // only when the place has a composition.
            activity.findViewById(R.id.show_gps_button).setVisibility(
                    gpsCoordinates.length() != 0 ? View.VISIBLE : View.GONE);

            activity.findViewById(R.id.show_gas_composition_button).setVisibility(
                    !place.HasGasComposition ? View.GONE : View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showOnMap()
    {
        if (TextUtils.isEmpty(gpsCoordinates)) return;

        try
        {
            // The geo URI with 0,0 and a q parameter asks a map app to search for the coordinates.
            // If no app can handle the intent, startActivity throws and the exception is only
            // printed.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + gpsCoordinates);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getTitle()
    {
        return R.string.device_parameters_fragment_title;
    }
}
