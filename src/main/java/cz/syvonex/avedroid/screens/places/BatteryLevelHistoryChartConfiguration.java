/*
 * Draws a level history as a filled, smoothed line chart with percent labels on the left axis and
 * no x labels, legend, touch or point markers. Each map entry becomes one point: its x position is
 * its place in the map's insertion order, and its key is its label.
 */
package cz.syvonex.avedroid.screens.places;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ChartValueFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BatteryLevelHistoryChartConfiguration {

    public void updateChart(LineChart chart, LinkedHashMap<String, Float> dataMap) {

        // Common layout
        // ------------------------------------
        chart.setTouchEnabled(false);

        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        // Legend
        chart.getLegend().setEnabled(false);

        // Data values
        chart.setMaxVisibleValueCount(0);

        // X-Axis
        XAxis xAxis = chart.getXAxis();

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);

        // Right Y-Axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Left Y-Axis
        YAxis yAxis = chart.getAxisLeft();

        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        // Asks for about four labels; false lets the library choose nicer steps instead of forcing
        // exactly four.
        yAxis.setLabelCount(4, false);
        // Axis labels use the "##0.0" pattern with a "%" unit, so one decimal place.
        yAxis.setValueFormatter(new ChartValueFormatter("##0.0", "%"));


        // Data
        // ------------------------------------
        // -- bind data
        ArrayList<String> xData = new ArrayList<>();
        ArrayList<Entry> yData = new ArrayList<>();

        int i = 0;
        // LinkedHashMap iterates in insertion order, so i and the label list stay aligned:
        // {"a"=40, "b"=55} gives labels ["a","b"] and entries (40, 0) and (55, 1). An empty map
        // yields a chart with no points.
        for (Map.Entry<String, Float> entry : dataMap.entrySet()) {
            xData.add(entry.getKey());
            yData.add(new Entry(entry.getValue(), i));
            i++;
        }

        // -- define how the data will be represented on the plot
        LineDataSet lineDataSet = new LineDataSet(yData, "");
        // Cubic Bézier mode curves between points instead of drawing straight segments.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawCircles(false); // hide the plot points

        // -- plot colors
        lineDataSet.setColor(ChartColors.NEPHRITIS_GREEN);

        // Bind the data to the plot
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // Labels and data sets are paired by index, so xData must match yData in length and order.
        LineData lineData = new LineData(xData, dataSets);
        chart.setData(lineData);

        // Animate
        chart.highlightValues(null);
        // Any highlight from earlier data is cleared first; the line then draws from left to right
        // over 600 ms.
        chart.animateX(600);
    }
}
