package cz.syvonex.avedroid.screens.places;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import cz.syvonex.avedroid.services.ChartColors;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shows the battery level as a ring: a coloured slice for the charge and a gray slice for the
 * rest.
 */
public class BatteryLevelChartConfiguration {

    /**
     * Rounds to a whole number, so 87.6 is shown as "88%".
     */
    NumberFormat formatter = new DecimalFormat("#0");

    public void updateChart(PieChart chart, float level) {

        // Level
        String levelStr = formatter.format(level)+"%";
        // The gray slice fills the rest to 100, so a level of 72 gives 28. The level is assumed to
        // be on a 0..100 scale.
        float empty = 100 - level;

        // Common layout
        chart.setDescription("");
        chart.setTouchEnabled(false);

        chart.setDrawSliceText(false); // show none on the chart plot
        chart.setDrawCenterText(true);
        chart.setCenterText(levelStr); // show level on the center of the chart
        chart.setCenterTextSize(26);

        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(80F);
        chart.setUsePercentValues(true);

        // Data
        // -- plotted data
        ArrayList<Entry> dataPlot = new ArrayList<>();
        dataPlot.add(new Entry(level, 0));
        dataPlot.add(new Entry(empty, 0));

        // -- plot labels
        ArrayList<String> dataLabels = new ArrayList<>();
        dataLabels.add(levelStr);  // show level on the chart plot
        // The remainder slice gets an empty label so that only the level carries text.
        dataLabels.add("");

        PieDataSet pieDataSet = new PieDataSet(dataPlot, "");

        // -- plot colors
        ArrayList<Integer> plotColors = new ArrayList<>();
        // The colour is chosen from the truncated level, so 87.9 picks the colour for 87 while the
        // text shows 88%.
        plotColors.add(ChartColors.getBatteryColorFor((int)level));
        plotColors.add(ChartColors.GRAY);
        pieDataSet.setColors(plotColors);

        // Data values
        pieDataSet.setDrawValues(false); // hide values on "empty" slice

        PieData pieData = new PieData(dataLabels, pieDataSet);
        chart.setData(pieData);

        // Legend
        chart.getLegend().setEnabled(false);

        // Animate
        chart.animateXY(600, 600);
    }
}
