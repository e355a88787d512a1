/*
 * Draws a server's RAM, disk and CPU usage as three bars on an MPAndroidChart bar chart.
 * updateChart gives the chart a static look: no touch, no legend, no right axis and no
 * description. It formats axis labels and bar values as whole percentages and colors each bar by
 * its alert level, with CPU judged at four times its value. Each call replaces the chart data and
 * replays a 600 ms vertical animation.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.services.ChartColors;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ServerInfoChartConfiguration {

    public ServerInfoChartConfiguration() {

    }

    public void updateChart(BarChart chart, Server server) {
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawTopYLabelEntry(true);

        // The pattern allows no decimals, so 42.7 is shown as 43 followed by the percent sign; one
        // formatter serves both axis labels and bar values.
        PercentFormatter percentFormatter = new PercentFormatter(new DecimalFormat("########0"));
        leftAxis.setValueFormatter(percentFormatter);

        XAxis bottomAxis = chart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setDrawAxisLine(false);

        bottomAxis.setTypeface(Typeface.DEFAULT_BOLD);

        ArrayList<String> xData = new ArrayList<>();
        ArrayList<BarEntry> yData = new ArrayList<>();

        // Labels and entries share the indices 0 to 2, and the color array below must follow the
        // same order.
        xData.add("RAM");
        xData.add("DISK");
        xData.add("CPU");

        yData.add(new BarEntry(server.memoryUsage, 0));
        yData.add(new BarEntry(server.diskUsage, 1));
        yData.add(new BarEntry(server.cpuUsage, 2));

        BarDataSet dataSet = new BarDataSet(yData, "");
        dataSet.setBarShadowColor(Color.TRANSPARENT);
        // Colors apply in entry order, so the third goes to the CPU bar; a CPU value of 20 is
        // colored as 80 would be.
        dataSet.setColors(
                new int[]
                        {
                                ChartColors.getAlertColorFor(server.memoryUsage),
                                ChartColors.getAlertColorFor(server.diskUsage),
                                // CPU usage has different alert levels
                                ChartColors.getAlertColorFor(server.cpuUsage * 4)
                        }
        );

        ArrayList<IBarDataSet> multiDataSet = new ArrayList<>();
        multiDataSet.add(dataSet);

        // A single data set is paired with the three x labels.
        BarData data = new BarData(xData, multiDataSet);
        data.setValueTypeface(Typeface.DEFAULT_BOLD);
        data.setValueFormatter(percentFormatter);
        chart.setData(data);

        // Passing null clears any highlighted bar.
        chart.highlightValues(null);

        // Bars grow upward over 600 ms each time the chart is updated.
        chart.animateY(600);
    }
}
