/*
 * Draws a voltage history as a plain line chart, with x labels along the bottom and two-decimal
 * volt labels on the left axis. Each map entry becomes one point, indexed by its position in
 * insertion order and labeled with its key. Unlike the level history, it uses straight segments,
 * no fill and a visible axis line.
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

public class BatteryVoltageHistoryChartConfiguration {

    public void updateChart(LineChart chart, LinkedHashMap<String, Float> dataMap) {

        // Common layout
        // ------------------------------------
        chart.setTouchEnabled(false);


        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        // Legend
        chart.getLegend().setEnabled(false);

        // Right Y-Axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // X-Axis
        XAxis xAxis = chart.getXAxis();

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // Labels sit below the plot, with the library's spacing between neighbouring labels set to
        // 1.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(1);

        // Left Y-Axis
        YAxis yAxis = chart.getAxisLeft();

        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        // Asks for about four labels; false lets the library choose nicer steps instead of forcing
        // exactly four.
        yAxis.setLabelCount(4, false);
        yAxis.setValueFormatter(new ChartValueFormatter("####0.00", "V"));


        // Data
        // ------------------------------------
        // -- bind data
        ArrayList<String> xData = new ArrayList<>();
        ArrayList<Entry> yData = new ArrayList<>();

        int i = 0;
        // Insertion order keeps xData and yData aligned: {"a"=12.1, "b"=12.4} gives labels
        // ["a","b"] and entries (12.1, 0) and (12.4, 1); an empty map gives no points.
        for (Map.Entry<String, Float> entry : dataMap.entrySet()) {
            xData.add(entry.getKey());
            yData.add(new Entry(entry.getValue(), i));
            i++;
        }

        // -- define how the data will be represented on the plot
        LineDataSet lineDataSet = new LineDataSet(yData, "");
        // A 3-unit line width makes the line itself carry the plot, since the points are not
        // marked.
        lineDataSet.setLineWidth(3f);
        lineDataSet.setDrawCircles(false); // hide the plot points

        // -- plot colors
        lineDataSet.setColor(ChartColors.BELIZE_HOLE_BLUE);

        // -- plot values
        lineDataSet.setDrawValues(false); // hide values above the chart plot

        // Bind the data to the plot
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // Labels and data sets are paired by index, so both lists must match in length and order.
        LineData lineData = new LineData(xData, dataSets);
        chart.setData(lineData);

        // Animate
        chart.highlightValues(null);
        // Any highlight from earlier data is cleared, then the line draws from left to right over
        // 600 ms.
        chart.animateX(600);
    }
}
