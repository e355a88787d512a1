/*
 * Draws one tag's data as an MPAndroidChart line chart. getValues parses ordered label/value
 * string pairs into floats and drops zero points unless all of them sum to zero. updateChart
 * styles the chart and axes, builds a single data set indexed by position, and replaces the y-axis
 * limit lines with the tag's enabled limits. It then sets the data and animates along x. Incoming
 * values are parsed in US format, while axis labels use the device locale.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.syvonex.avedroid.models.devices.DeviceChartData;
import cz.syvonex.avedroid.models.devices.DeviceTag;
import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ChartValueFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceDataChartConfiguration {
    /**
     * The US locale makes a dot the decimal separator when parsing values; for example, "12.5"
     * parses to 12.5.
     */
    NumberFormat format = NumberFormat.getInstance(Locale.US);

    public void clearChart(final LineChart chart) {
        chart.clear();
    }

    public void updateChart(final LineChart chart, DeviceTag deviceTag, final DeviceChartData deviceOutputData) {
        final int color = ChartColors.BELIZE_HOLE_BLUE;
        final LinkedHashMap<String, Float> values = getValues(deviceOutputData);

        // Obecne nastaveni grafu
        chart.setHighlightPerTapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        // With a limit of 0, no value labels are drawn on the points.
        chart.setMaxVisibleValueCount(0);
        /// Nastaveni x osy
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        /// Vypnuti prave osy
        chart.getAxisRight().setEnabled(false);
        /// Nastaveni leve osy s hodnotami
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        // Asks for 7 labels without forcing that exact count.
        yAxis.setLabelCount(7, false);
        yAxis.setValueFormatter(new ChartValueFormatter(NumberFormat.getInstance(Locale.getDefault())));

        // Priprava dat pro graf
        final ArrayList<String> xAxisValues = new ArrayList<>();
        final List<Entry> yAxisValues = new ArrayList<>();
        int counter = 0;
        // Labels and entries share the counter, so entry i sits at label i; after the loop the
        // counter equals the number of points.
        for (final Map.Entry<String, Float> entry : values.entrySet()) {
            xAxisValues.add(entry.getKey());
            yAxisValues.add(new Entry(entry.getValue(), counter++));
        }
        LineDataSet set1 = new LineDataSet(yAxisValues, "");
        // The area under the line is filled only when the tag's unit is "%", compared without
        // regard to case.
        set1.setDrawFilled("%".equalsIgnoreCase(deviceTag.getUnits()));
        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setCubicIntensity(0.05f);
        set1.setLineWidth(2f);
        // Up to 48 points are drawn with circles; at 49 or more the circles are left out.
        set1.setDrawCircles(counter < 49); // Vypne body pri prilis velkem poctu
        set1.setCircleColor(color);
        set1.setCircleRadius(4f);
        set1.setColor(color);
        set1.setFillColor(color);
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        final LineData lineData = new LineData(xAxisValues, dataSets);

        // Nastaveni limitnich mezi: the axis keeps its lines between charts, so the earlier tag's
        // or refresh's lines go first and only this tag's limits are drawn.
        yAxis.removeAllLimitLines();
        createLimitsIfAny(deviceTag, yAxis);

        // Vlozeni dat do grafu
        chart.setData(lineData);
        // Clears any highlight left from earlier data, and fitScreen resets zoom and pan before
        // the 600 ms animation.
        chart.highlightValues(null);
        chart.fitScreen();
        chart.animateX(600);
    }

    private LinkedHashMap<String, Float> getValues(DeviceChartData deviceOutputData) {
        final LinkedHashMap<String, Float> values = new LinkedHashMap<>();
        // Null data gives an empty map, so the chart receives no points.
        if (deviceOutputData.data == null) return values;

        Float sum = 0f;
        for (String[] set : deviceOutputData.data) {
            // Rows that are null or not exactly a label and a value are skipped. A repeated label
            // overwrites the earlier value but keeps its first position in the LinkedHashMap.
            if (set == null || set.length != 2) continue;
            Float f = convertToFloat(set[1]);
            values.put(set[0], f);
            sum += f;
        }

        // When the sum is zero, every value is kept; for example, 0 and 0 both stay, and so do -2
        // and 2. Otherwise 0, 3, 0 leaves only the 3.
        if (sum == 0) return values;

        LinkedHashMap<String, Float> valuesFiltered = new LinkedHashMap<>();
        for (Map.Entry<String, Float> v : values.entrySet()) {
            // The Float is unboxed for the comparison, so points equal to zero are dropped while
            // insertion order is kept.
            if (v.getValue() != 0) { valuesFiltered.put(v.getKey(), v.getValue()); }
        }

        return valuesFiltered;
    }

    /**
     * Any parse failure, including null input, is printed and turned into 0, which getValues then
     * treats as a zero point.
     */
    private Float convertToFloat(String value) {
        try {
            return format.parse(value).floatValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0f;
        }
    }

    /**
     * Adds up to four lines, in the order low critical, low warning, high warning, high critical,
     * each only when its flag is set.
     */
    private void createLimitsIfAny(DeviceTag deviceTag, YAxis yAxis) {
        if (deviceTag.IsLowCriticalLimitEnabled) {
            createLimitLine(deviceTag.LowCriticalLimit, yAxis, ChartColors.RED);
        }

        if (deviceTag.IsLowWarningLimitEnabled) {
            createLimitLine(deviceTag.LowWarningLimit, yAxis, ChartColors.PUMPKIN_ORANGE);
        }

        if (deviceTag.IsHighWarningLimitEnabled) {
            createLimitLine(deviceTag.HighWarningLimit, yAxis, ChartColors.CARROT_ORANGE);
        }

        if (deviceTag.IsHighCriticalLimitEnabled) {
            createLimitLine(deviceTag.HighCriticalLimit, yAxis, ChartColors.ALIZARIN_RED);
        }
    }

    private void createLimitLine(Double limitValue, YAxis yAxis, int color) {
        // The Double limit is narrowed to float for the library's LimitLine.
        LimitLine limit = new LimitLine(limitValue.floatValue());
        limit.setLineColor(color);
        limit.setLineWidth(4f);
        yAxis.addLimitLine(limit);
    }
}
