/*
 * Shows the battery status of one place: a level pie chart, a voltage bar chart, a last-updated
 * time and, when the server sends them, level and voltage history line charts. The host passes the
 * API and place through onInitialize and a listener through setFragmentListener, and
 * onActivityCreated binds the chart views. onRefresh then fetches a BatteryStatus asynchronously
 * and hands it to createCharts, which gives each chart's setup to its own configuration object.
 * The progress bar is shown before the request and hidden after either reply.
 */
package cz.syvonex.avedroid.screens.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.BatteryStatus;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.DateExtensions;
import cz.syvonex.avedroid.services.RestApi;

/**
 * Battery status: level (pie chart), voltage (bar chart) and their histories (line charts).
 */
public class BatteryStatusFragment extends Fragment implements IFragment {

    /**
     * These chart views are bound in onActivityCreated, and createCharts expects them to be set.
     */
    PieChart levelPieChart;
    LineChart levelHistoryChart;
    BarChart voltageBarChart;
    LineChart voltageHistoryChart;

    private Place place;
    private FragmentListener listener;
    private AveRestApi serverApi;

    /**
     * Each chart has one configuration object, reused on every refresh; each call rebuilds that
     * chart's data from scratch.
     */
    BatteryLevelChartConfiguration batteryLevelChartConfiguration = new BatteryLevelChartConfiguration();
    BatteryVoltageChartConfiguration batteryVoltageChartConfiguration = new BatteryVoltageChartConfiguration();
    BatteryVoltageHistoryChartConfiguration batteryVoltageHistoryChartConfiguration = new BatteryVoltageHistoryChartConfiguration();
    BatteryLevelHistoryChartConfiguration batteryLevelHistoryChartConfiguration = new BatteryLevelHistoryChartConfiguration();

    DateExtensions dateExtensions = new DateExtensions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.battery_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is notified only if a listener was set before this point.
        if (listener != null)
            listener.onFragmentReady(this);

        View view = getView();
        levelPieChart = view.findViewById(R.id.level_chart);
        levelHistoryChart = view.findViewById(R.id.level_history_chart);
        voltageBarChart = view.findViewById(R.id.voltage_chart);
        voltageHistoryChart = view.findViewById(R.id.voltage_history_chart);

        // Summary button listener
        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommand("showSummary");
            }
        });
    }

    @Override
    public void onInitialize(AveRestApi serverApi, Place place) {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onRefresh() {

        // Needs listener, serverApi and place to be set beforehand; hideProgressBars runs in both
        // callback branches.
        listener.showProgressBar();
        serverApi.getBatteryStatusAsync(place.Id, getActivity(), new RestApi.Callback<BatteryStatus>() {
            @Override
            public void success(BatteryStatus status) {
                createCharts(status);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception ex) {
                ex.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void createCharts(BatteryStatus status) {

        View view = getView();
        // getView() is null when the fragment has no view, for example when its view was destroyed
        // while the request was in flight, so late results are dropped.
        if (view==null || status==null)
            return;

        // One try covers all the charts, so an exception in an earlier step leaves the later
        // charts, and their visibility, as the previous refresh left them.
        try
        {
            // Last updated
            TextView lastUpdatedText = view.findViewById(R.id.last_updated);
            // The timestamp is formatted by DateExtensions and prefixed with a single space.
            String lastUpdated = " " + dateExtensions.toShortDateTimeString(status.timestamp);
            lastUpdatedText.setText(lastUpdated);

            // Level pie chart
            batteryLevelChartConfiguration.updateChart(levelPieChart, status.batteryLevel);

            // Voltage bar chart
            batteryVoltageChartConfiguration.updateChart(voltageBarChart, status.batteryVoltage);

            // Voltage line chart
            if (status.voltageHistory!=null)
                batteryVoltageHistoryChartConfiguration.updateChart(voltageHistoryChart, status.voltageHistory);
            // Visibility is set on every refresh, so a history chart shown earlier is hidden again
            // when the new status has no history.
            voltageHistoryChart.setVisibility(status.voltageHistory==null ? View.GONE : View.VISIBLE);

            // Level line chart
            if (status.levelHistory!=null)
                batteryLevelHistoryChartConfiguration.updateChart(levelHistoryChart, status.levelHistory);
            levelHistoryChart.setVisibility(status.levelHistory==null ? View.GONE : View.VISIBLE);
        }
        catch (Exception e)
        {
            // Failures are only logged; the callback still hides the progress bar afterwards.
            e.printStackTrace();
        }
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitle() {
        return R.string.battery_status_fragment_title;
    }
}
