/*
 * Turns one voltage reading into a single-bar chart. The bar starts at zero, the left axis shows
 * whole-volt gridlines, and the reading is printed inside the bar in large white text with two
 * decimals. Touch, the legend, the right axis and the x-axis decorations are turned off.
 */
package cz.syvonex.avedroid.screens.places;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ChartValueFormatter;

import java.util.ArrayList;

public class BatteryVoltageChartConfiguration {

    public void updateChart(BarChart chart, float voltage) {

        // Common layout
        // ------------------------------------
        chart.setTouchEnabled(false);
        chart.setHighlightPerTapEnabled(true);

        chart.setDescription("");

        // Others
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        // false places the value text inside the bar instead of above it, which is why its text
        // color is set to white below.
        chart.setDrawValueAboveBar(false);

        // Legend
        chart.getLegend().setEnabled(false);

        // Right Y-Axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Left Y-Axis
        YAxis yAxis = chart.getAxisLeft();

        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawTopYLabelEntry(true);

        // Fixing the minimum at zero makes the bar height proportional to the voltage, not to a
        // range around it.
        yAxis.setAxisMinValue(0f);
        // Axis labels use "###0", whole volts, while the bar's own value below uses two decimals.
        yAxis.setValueFormatter(new ChartValueFormatter("###0", "V"));

        // X-Axis
        XAxis xAxis = chart.getXAxis();

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);


        // Data
        // ------------------------------------
        // -- set specific data

        String yAxisFormat = "###0.00";
        String yAxisUnit = "V";

        // ---- data plot
        ArrayList<String> xData = new ArrayList<>();
        ArrayList<BarEntry> yData = new ArrayList<>();

        // a single bar
        xData.add("");
        // The only bar sits at x index 0, and its single empty label keeps xData the same length
        // as yData.
        yData.add(new BarEntry(voltage, 0));


        // -- define how the data will be represented on the plot
        BarDataSet barDataSet = new BarDataSet(yData, "");

        // A transparent shadow color keeps the area behind the bar from being drawn.
        barDataSet.setBarShadowColor(Color.TRANSPARENT);

        // yAxisFormat is applied to the bar value, not the axis: 12.6 formats as 12.60 under
        // "###0.00", and the "V" unit is passed with it.
        barDataSet.setValueFormatter(new ChartValueFormatter(yAxisFormat, yAxisUnit));
        barDataSet.setValueTextSize(26f);
        barDataSet.setValueTextColor(Color.WHITE);

        // -- plot colors
        barDataSet.setColor(ChartColors.BELIZE_HOLE_BLUE);

        // Bind the data to the plot
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        BarData barData = new BarData(xData, dataSets);
        chart.setData(barData);

        // Animate
        chart.highlightValues(null);
        // Any old highlight is cleared, then the bar grows upward over 600 ms.
        chart.animateY(600);
    }
}
