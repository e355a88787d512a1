/*
 * Formats MPAndroidChart data labels and Y-axis labels as a number, a space and a unit suffix.
 * Both interface methods build the same string from the shared NumberFormat and units.
 */
package cz.syvonex.avedroid.services;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ChartValueFormatter  implements ValueFormatter, YAxisValueFormatter {
    protected NumberFormat format;
    String units;

    public ChartValueFormatter(String formatPattern, String units) {
        format = new DecimalFormat(formatPattern);
        this.units = units;
    }

    /**
     * Leaves units empty, so the output is the formatted number followed by a trailing space.
     */
    public ChartValueFormatter(NumberFormat format) {
        this.units = "";
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return format.format(value) + " " + units;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format.format(value) + " " + units;
    }
}
