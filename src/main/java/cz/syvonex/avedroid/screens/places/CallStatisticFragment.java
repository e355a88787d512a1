/*
 * Shows three bar charts of call statistics for one place: ok and failure values stacked in one
 * chart, success rate, and reading duration. onInitialize supplies the API and place.
 * onActivityCreated finds the charts and the two spinners and restores their last positions. Each
 * spinner change, or an outside call, runs onRefresh, which sends both positions to the server;
 * the callback stores the result in chartData and draws it through createChart and drawChart. The
 * positions are kept in static fields, so every instance of this fragment shares them.
 */
package cz.syvonex.avedroid.screens.places;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.CallStatisticChartData;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ChartValueFormatter;
import cz.syvonex.avedroid.services.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallStatisticFragment extends Fragment implements IFragment
{
    /**
     * Set through setFragmentListener; onRefresh and the button handler use it without a null
     * check, so it must be set before they run.
     */
    private FragmentListener listener;
    private AveRestApi serverApi;
    private Place place;

    /**
     * Latest server result, replaced on each successful refresh and read only by createChart.
     */
    CallStatisticChartData chartData;

    BarChart okFailureChart;
    BarChart successRateChart;
    BarChart durationChart;

    Spinner dataRange;
    Spinner chartType;

    /**
     * Static, so a recreated fragment reopens with the positions last chosen; onRefresh writes
     * them and passes them straight to the server.
     */
    static int selectedDataRange = 2;
    static int selectedChartType = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.call_statistic_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The listener is told only if one is set; the rest of the setup runs either way.
        if (listener != null)
            listener.onFragmentReady(this);

        View view = getView();

        okFailureChart = view.findViewById(R.id.ok_failure_chart);
        successRateChart = view.findViewById(R.id.success_rate_chart);
        durationChart = view.findViewById(R.id.duration_chart);

        dataRange = view.findViewById(R.id.data_range_spinner);
        chartType = view.findViewById(R.id.chart_type_spinner);

        AdapterView.OnItemSelectedListener changeListener =
            new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    onRefresh();
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            };

        // Saved positions are restored first, then one listener serves both spinners, so a change
        // in either reloads the data.
        dataRange.setSelection(selectedDataRange);
        chartType.setSelection(selectedChartType);

        dataRange.setOnItemSelectedListener(changeListener);
        chartType.setOnItemSelectedListener(changeListener);

        getView().findViewById(R.id.show_summary_button).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onCommand("showSummary");
                    }
                });
    }

    public void onInitialize(AveRestApi serverApi, Place place)
    {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onRefresh()
    {
        // Needs serverApi and place from onInitialize and the spinners from onActivityCreated;
        // both callback branches hide the progress bar again.
        listener.showProgressBar();

        // Positions are saved before the request, so they are kept even if it fails.
        selectedDataRange = dataRange.getSelectedItemPosition();
        selectedChartType = chartType.getSelectedItemPosition();

        serverApi.getCallStatisticChartDataAsync(place.Id, selectedDataRange, selectedChartType,
                getActivity(), new RestApi.Callback<CallStatisticChartData>()
        {
            @Override
            public void success(CallStatisticChartData data)
            {
                chartData = data;
                createChart();

                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception e)
            {
                e.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void createChart()
    {
        // Nothing is drawn unless all four series are present, so a partial response leaves every
        // chart as it was.
        if (chartData == null) return;
        if (chartData.Ok == null) return;
        if (chartData.Failures == null) return;
        if (chartData.SuccessRate == null) return;
        if (chartData.ReadingTimeDuration == null) return;

        // An exception in one chart is printed and stops the charts after it from being redrawn.
        try
        {
            FragmentActivity activity = getActivity();

            // Ok and Failures share one chart as stacked bars; the other two pass null and get
            // plain bars. The unit is appended to the left-axis labels.
            drawChart(okFailureChart, activity.getString(R.string.call_statistic_chart_ok_failure_legend), " x",
                    chartData.Ok, chartData.Failures);

            drawChart(successRateChart, activity.getString(R.string.call_statistic_chart_success_rate_legend), " %",
                    chartData.SuccessRate, null);

            drawChart(durationChart, activity.getString(R.string.call_statistic_chart_duration_legend), " s",
                    chartData.ReadingTimeDuration, null);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each entry of values becomes one bar labelled with its key, in the map's iteration order,
     * which for a HashMap is not sorted by key. The style below is chosen by comparing chart with
     * the three fields by identity.
     */
    private void drawChart(BarChart chart, String legend, String unit, HashMap<String, Float> values, HashMap<String, Float> values2)
    {
        chart.setHighlightPerTapEnabled(true);
        chart.setMaxVisibleValueCount(0);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        XAxis x = chart.getXAxis();
        x.setDrawAxisLine(false);
        x.setDrawGridLines(false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawTopYLabelEntry(false);
        // Labels use the pattern "####0" followed by the unit; the right axis is disabled, so only
        // these labels show.
        leftAxis.setValueFormatter(new ChartValueFormatter("####0", unit));

        FragmentActivity activity = getActivity();

        MyMarkerView myMarkerView = new MyMarkerView(activity, R.layout.custom_marker_view);
        chart.setMarkerView(myMarkerView);

        ArrayList<String> names = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        int index = 0;

        for (Map.Entry<String, Float> val : values.entrySet())
        {
            names.add(val.getKey());
            entries.add(new BarEntry(val.getValue(), index++));
        }

        // values2 is paired with values by position, not by key: its i-th entry is stacked on the
        // i-th bar. For example Ok {A=5} and Failures {A=2} give one bar at index 0 with stacks
        // [5, 2]. If values2 has more entries than values, entries.get throws and createChart
        // prints it.
        if (values2 != null)
        {
            index = 0;

            for (Map.Entry<String, Float> val : values2.entrySet())
            {
                BarEntry e = entries.get(index);
                entries.set(index, new BarEntry(new float[] { e.getVal(), val.getValue() }, index++));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, legend);
        dataSet.setBarShadowColor(Color.TRANSPARENT);

        if (chart == durationChart)
        {
            // Only the duration chart gets negative bar spacing and hidden x-axis labels.
            dataSet.setBarSpacePercent(-10f);
            dataSet.setColor(ChartColors.PUMPKIN_ORANGE);

            x.setDrawLabels(false);
        }
        else if (chart == successRateChart)
        {
            dataSet.setColor(ChartColors.BELIZE_HOLE_BLUE);
        }
        else if (chart == okFailureChart)
        {
            // Colors and stack labels match the two stacked values by index: ok first, failures
            // second.
            int[] colors = new int[] { ChartColors.NEPHRITIS_GREEN, ChartColors.RED };
            String[] labels = new String[] { activity.getString(R.string.call_statistic_chart_ok),
                    activity.getString(R.string.call_statistic_chart_failures) };

            dataSet.setColors(colors);
            dataSet.setStackLabels(labels);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData barData = new BarData(names, dataSets);
        barData.setValueTextSize(10f);

        chart.setData(barData);
        // Any highlight left from the previous data is cleared before the new bars animate in over
        // 600 ms.
        chart.highlightValues(null);
        chart.animateY(600);
    }

    @Override
    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getTitle()
    {
        return R.string.call_statistic_fragment_title;
    }
}
