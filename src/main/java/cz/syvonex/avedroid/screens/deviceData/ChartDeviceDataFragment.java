/*
 * Plots the history of one device tag chosen from a spinner. onRefresh fetches the place's tags,
 * and loadDeviceTagSpinner filters them and keeps the previous choice where it can. loadDeviceData
 * then requests chart data for the selected tag, and createChart draws it through
 * DeviceDataChartConfiguration. Picking another tag in the spinner also runs loadDeviceData.
 * onInitialize and setFragmentListener must come before onRefresh, and the listener must be a
 * DeviceDataFragmentListener.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.DeviceChartData;
import cz.syvonex.avedroid.models.devices.DeviceTag;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

import java.util.ArrayList;

public class ChartDeviceDataFragment extends Fragment implements IFragment {

    private AveRestApi serverApi;
    private Place place;
    private DeviceDataFragmentListener listener;
    /**
     * Created once in the constructor, and it does the clearing and drawing of the chart.
     */
    DeviceDataChartConfiguration chartConfiguration;
    LineChart lineChart;
    Spinner deviceTagSpinner;
    TextView groupNameTextView;
    /**
     * The latest chart response, which createChart combines with selectedTag.
     */
    DeviceChartData deviceChartData;
    /**
     * The tag whose data is requested and drawn. It is re-read from the spinner before each load.
     */
    private DeviceTag selectedTag;

    public ChartDeviceDataFragment() { chartConfiguration = new DeviceDataChartConfiguration(); }
    @Override
    public void onInitialize(AveRestApi serverApi, Place place) {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_data_chart_fragment, container, false);
    }

    @Override
    public void setFragmentListener(FragmentListener fragmentListener) {
        // The cast throws ClassCastException for any other FragmentListener type.
        listener = (DeviceDataFragmentListener)fragmentListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) listener.onFragmentReady(this);

        // Views are looked up only here, so the spinner and chart methods need onActivityCreated
        // to have run.
        lineChart = getView().findViewById(R.id.line_chart);
        deviceTagSpinner = getView().findViewById(R.id.device_tag_spinner);
        groupNameTextView = getView().findViewById(R.id.group_name);
        deviceTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                loadDeviceData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void onRefresh() {
        FragmentActivity activity = getActivity();
        // The listener is used without a null check, so setFragmentListener must have been called.
        listener.showProgressBar();
        serverApi.getDeviceTagsAsync(place.Id, activity, new RestApi.Callback<ArrayList<DeviceTag>>() {
            @Override
            public void success(ArrayList<DeviceTag> deviceTags) {
                try {
                    // Failures while filling the spinner or starting the data request are printed.
                    // The progress bar is hidden in either case.
                    loadDeviceTagSpinner(deviceTags);
                    loadDeviceData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception ex) {
                ex.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void loadDeviceTagSpinner(ArrayList<DeviceTag> deviceTags) {
        // Nothing changes when there are no tags, the fragment is detached, or no listener is set.
        if (deviceTags == null) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (listener == null) return;

        // An empty group name hides the group label and turns off group filtering below.
        String deviceGroupName = listener.getDeviceDataParameters().deviceGroupName;
        groupNameTextView.setVisibility(TextUtils.isEmpty(deviceGroupName) ? View.GONE : View.VISIBLE);
        groupNameTextView.setText(String.format("%s: %s", getString(R.string.drawer_group_title), deviceGroupName));
        int selectedTagIndex = 0;

        // The old selection is read before the adapter is replaced, so it can be found again in
        // the new list.
        selectedTag = (DeviceTag)deviceTagSpinner.getSelectedItem();
        // Counts only the tags that are kept, so selectedTagIndex is a position in
        // filteredDeviceTags. For example, for tags [hidden A, B, C] with C selected before, the
        // list becomes [B, C] and C gets index 1.
        int index = 0;
        ArrayList<DeviceTag> filteredDeviceTags = new ArrayList<>();
        for (DeviceTag deviceTag : deviceTags) {
            if (!deviceTag.Visible) continue; // nezobrazovat
            if ("SampleState".equals(deviceTag.FieldName)) continue; // není to data
            if ("ActualValue".equals(deviceTag.DataCharacter)) continue; // není to data
            if ("String".equals(deviceTag.DataType)) continue; // vstřípky nezobrazovat
            if ("DateTime".equals(deviceTag.DataType)) continue; // DataTime nezobrazovat
            if (!TextUtils.isEmpty(deviceGroupName) && !deviceTag.isInGroup(deviceGroupName)) continue; // filtr skupiny

            filteredDeviceTags.add(deviceTag); // přidat existující a povolený tag do seznamu
            // Tags are matched by FieldName, so a tag from an earlier list is found in this one.
            if (selectedTag != null &&  deviceTag.FieldName.equals(selectedTag.FieldName)) {
                selectedTagIndex = index;
            }
            index++;
        }

        ArrayAdapter<DeviceTag> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, filteredDeviceTags);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceTagSpinner.setAdapter(dataAdapter);
        // selectedTagIndex is still 0, the first tag, if nothing was selected before or the
        // previous tag is no longer in the list.
        deviceTagSpinner.setSelection(selectedTagIndex);
    }

    private void loadDeviceData(){
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The chart is cleared first, so it stays empty when no tag is selected.
        clearChart();

        selectedTag = (DeviceTag)deviceTagSpinner.getSelectedItem();
        if (selectedTag == null) return;

        AveRestApi.DeviceDataParameters deviceDataParameters = listener.getDeviceDataParameters();
        // Sets fieldNames on the parameters object the listener returns, limiting the request to
        // the selected tag's field.
        deviceDataParameters.fieldNames = selectedTag.FieldName;

        listener.showProgressBar();
        serverApi.getDeviceChartDataAsync(deviceDataParameters, activity, new RestApi.Callback<DeviceChartData>() {
            @Override
            public void success(DeviceChartData deviceChartData) {
                // Kept in a field so that createChart can read it together with selectedTag.
                ChartDeviceDataFragment.this.deviceChartData = deviceChartData;
                createChart();
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception ex) {
                ex.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void clearChart() {
        try {
            // Errors from the chart library are printed and not passed on.
            chartConfiguration.clearChart(lineChart);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void createChart() {
        // Drawing needs both a response and a selected tag.
        if (deviceChartData == null || selectedTag == null) return;
        try {
            chartConfiguration.updateChart(lineChart, selectedTag, deviceChartData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getTitle() {
        return R.string.chart_device_data_fragment_title;
    }
}
