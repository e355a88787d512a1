/*
 * Fetches a pump's statistics for a range and chart type picked in two spinners and draws them as
 * two bar charts: OK runs stacked with failures, and success rate. setFragmentListener must come
 * before onActivityCreated, where onFragmentReady leads to onInitialize with the server API and
 * pump. Any spinner change calls onRefresh. onRefresh saves the spinner positions, requests data
 * and, on success, rebuilds both charts through createChart and drawChart. The progress bar is
 * hidden on both success and failure.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.models.dataPumps.DataPumpStatisticChartData;
import cz.syvonex.avedroid.screens.places.MyMarkerView;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ChartValueFormatter;
import cz.syvonex.avedroid.services.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataPumpStatisticFragment extends Fragment implements IDataPumpFragment {

    private AveRestApi serverApi;
    private DataPump datapump;
    private DataPumpFragmentListener listener;
    DataPumpStatisticChartData chartData;
    Spinner dataRange;
    Spinner chartType;
    /**
     * Static, so the last chosen spinner positions outlive this instance and are restored in the
     * next onActivityCreated; they are also sent to the server as plain indexes.
     */
    static int selectedChartType = 3;
    static int selectedDataRange = 2;
    BarChart okFailureChart;
    BarChart successRateChart;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.data_pump_statistics_fragment, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null)
            listener.onFragmentReady(this);

        View view = getView();
        okFailureChart = view.findViewById(R.id.ok_failure_chart);
        successRateChart = view.findViewById(R.id.success_rate_chart);
        dataRange = view.findViewById(R.id.data_range_spinner);
        chartType = view.findViewById(R.id.chart_type_spinner);

        // One listener serves both spinners, so changing either reloads the charts using both
        // current positions.
        AdapterView.OnItemSelectedListener onSelect = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onRefresh();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) { }
        };

        dataRange.setSelection(selectedDataRange);
        chartType.setSelection(selectedChartType);
        dataRange.setOnItemSelectedListener(onSelect);
        chartType.setOnItemSelectedListener(onSelect);


        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onCommand("showDataPumpSummary");
            }
        });

        getView().findViewById(R.id.back_to_list_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onCommand("backToList");
            }
        });
    }

    @Override public void onInitialize(AveRestApi serverApi, DataPump datapump) {
        this.serverApi = serverApi;
        this.datapump = datapump;
    }

    /**
     * Requires onInitialize to have run, because serverApi and datapump are used, and requires
     * both spinners to be bound in onActivityCreated.
     */
    @Override public void onRefresh() {
        listener.showProgressBar();

        // Positions are stored before the request, so they are kept even if it fails.
        selectedDataRange = dataRange.getSelectedItemPosition();
        selectedChartType = chartType.getSelectedItemPosition();

        serverApi.getDataPumpStatisticChartDataAsync(datapump.guid, selectedDataRange, selectedChartType, getActivity(), new RestApi.Callback<DataPumpStatisticChartData>() {
            @Override public void success(DataPumpStatisticChartData result) {
                chartData = result;
                createChart();
                listener.hideProgressBars();
            }

            @Override public void failure(Exception exception) {
                exception.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    /**
     * Draws nothing unless the result and all three series are present, so drawChart never gets a
     * null main map; exceptions while drawing are printed.
     */
    private void createChart() {
        if (chartData == null) return;
        if (chartData.Ok == null) return;
        if (chartData.Failures == null) return;
        if (chartData.SucessRate == null) return;

        try {
            drawChart(okFailureChart, getString(R.string.data_pump_statistic_failure_chart_legend), " x", chartData.Ok, chartData.Failures);
            drawChart(successRateChart, getString(R.string.data_pump_statistic_success_rate_legend), " %", chartData.SucessRate, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures a bar chart and fills it from mainItems, with an optional second series stacked
     * on each bar. X labels are the map keys in the map's iteration order, and each bar's x index
     * is its position in that order.
     */
    private void drawChart(BarChart chart, String legend, String suffix, HashMap<String, Float> mainItems, HashMap<String, Float> stackedItems) {
        chart.setHighlightPerTapEnabled(true);
        // With a limit of 0, no value text is drawn on the bars.
        chart.setMaxVisibleValueCount(0);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getAxisRight().setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setTextSize(10);
        leftAxis.setValueFormatter(new ChartValueFormatter("###0", suffix));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);

        chart.setMarkerView(new MyMarkerView(getActivity(), R.layout.custom_marker_view));

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int i = 0;

        for (Map.Entry<String, Float> entry: mainItems.entrySet()) {
            xVals.add(entry.getKey());
            yVals.add(new BarEntry(entry.getValue(), i));
            i++;
        }

        // stack the second series onto the bars of the first one
        if (stackedItems != null) {
            // Stacked values are paired with bars by iteration position, not by key, so
            // stackedItems must not hold more entries than mainItems or yVals.get throws. For
            // example, main {Mon: 5} and stacked {Mon: 2} give bar 0 the stack [5, 2] with a total
            // height of 7.
            i = 0;
            for (Map.Entry<String, Float> entry: stackedItems.entrySet()) {
                BarEntry oldEntry = yVals.get(i);
                yVals.set(i, new BarEntry(new float[]{oldEntry.getVal(), entry.getValue()}, i));
                i++;
            }
        }

        BarDataSet set1 = new BarDataSet(yVals, legend);
        set1.setBarShadowColor(Color.TRANSPARENT);

        // Colors are chosen by comparing the chart reference with the two fields. The stacked set
        // gets green then red, matching its OK and failures stack labels.
        if (chart == successRateChart)
            set1.setColor(ChartColors.BELIZE_HOLE_BLUE);
        else if (chart == okFailureChart) {
            set1.setColors(new int[] {ChartColors.NEPHRITIS_GREEN, ChartColors.RED});
            set1.setStackLabels(new String[]{getString(R.string.call_statistic_chart_ok), getString(R.string.call_statistic_chart_failures)});
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        chart.setData(data);
        // Clears any highlight left from the previous data, then animates the bars upward over 600
        // ms.
        chart.highlightValues(null);
        chart.animateY(600);
    }

    /**
     * Must be called before onActivityCreated; with no listener, the fragment never asks for
     * onInitialize, and onRefresh would throw on the null listener.
     */
    @Override public void setFragmentListener(DataPumpFragmentListener listener) {
        this.listener = listener;
    }

    @Override public int getTitle() { return R.string.data_pump_statistic_fragment_title; }

}
