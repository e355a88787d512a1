/*
 * Sets up an MPAndroidChart line chart for one chart type of a ServerMonitoringChartData. It reads
 * that type's units, values, fill flag and colour, then configures the axes and touch behaviour.
 * It turns the value map into x labels and y entries, then installs and animates the result. Each
 * call rebuilds the data set from scratch, so it can be called again whenever the type or the data
 * changes.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.syvonex.avedroid.models.system.ServerMonitoringChartData;
import cz.syvonex.avedroid.services.ChartValueFormatter;

import java.util.ArrayList;
import java.util.Map;

public class ServerMonitoringChartConfiguration {

    public void updateChart(LineChart chart, String chartType, ServerMonitoringChartData chartData) {
        String units = chartData.getUnitsFor(chartType);
        Map<String, Float> chartValues = chartData.getChartDataFor(chartType);

        boolean fill = chartData.getDrawFilledFor(chartType);
        int color = chartData.getColorFor(chartType);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        // A maximum of zero visible values stops the per-point value labels from being drawn.
        chart.setMaxVisibleValueCount(0);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setYOffset(20);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // One formatter serves both the left axis labels and the data values, so both show whole
        // numbers with the unit suffix.
        ChartValueFormatter formatter = new ChartValueFormatter("########0", units);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setLabelCount(4, true);
        yAxis.setValueFormatter(formatter);

        YAxis rAxis = chart.getAxisRight();
        rAxis.setDrawGridLines(false);
        rAxis.setEnabled(false);

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        // Each entry's x index is its position in the map iteration, so the i-th key labels the
        // i-th value. For keys A, B, C the entries get indexes 0, 1, 2, in whatever order the map
        // returns them.
        int index = 0;

        for (Map.Entry<String, Float> chartValue : chartValues.entrySet()) {
            xValues.add(chartValue.getKey());
            yValues.add(new Entry(chartValue.getValue().floatValue(), index));

            index += 1;
        }

        LineDataSet series = new LineDataSet(yValues, "");
        series.setDrawFilled(fill);
        // Filled series are drawn as straight segments and unfilled ones as a slightly smoothed
        // curve. The cubic intensity of 0.05 matters only in that curved mode.
        series.setMode(fill ? LineDataSet.Mode.LINEAR : LineDataSet.Mode.CUBIC_BEZIER);
        series.setCubicIntensity(0.05f);
        series.setLineWidth(2);
        series.setDrawCircles(false);
        series.setColor(color);
        series.setHighlightEnabled(true);
        series.setFillColor(color);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(series);

        LineData lineData = new LineData(xValues, dataSets);
        lineData.setValueFormatter(formatter);

        chart.setData(lineData);

        // Clearing highlights and resetting the zoom drops any selection or pan left over from the
        // previous data.
        chart.highlightValues(null);
        chart.fitScreen();

        // Filled charts grow upward and line charts reveal from left to right, both over 600 ms.
        if (fill) chart.animateY(600);
        else chart.animateX(600);
    }

}
