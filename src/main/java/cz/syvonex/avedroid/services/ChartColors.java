/*
 * Holds the app's chart color constants and maps a percentage onto them in 20-point bands.
 * getAlertColorFor runs from green at low values to red at 80 and above. getBatteryColorFor uses
 * the same bands in reverse, so the two scales meet on CARROT_ORANGE in the middle band and swap
 * the ends.
 */
package cz.syvonex.avedroid.services;

import android.graphics.Color;

public class ChartColors {
    public static int NEPHRITIS_GREEN = Color.parseColor("#27ae60");
    public static int EMERALD_GREEN = Color.parseColor("#2ecc71");
    public static int RED = Color.parseColor("#D32F2F");
    public static int ALIZARIN_RED = Color.parseColor("#e74c3c");
    public static int PUMPKIN_ORANGE = Color.parseColor("#d35400");
    public static int CARROT_ORANGE = Color.parseColor("#e67e22");
    public static int BELIZE_HOLE_BLUE = Color.parseColor("#2980b9");
    public static int PETER_RIVER_BLUE = Color.parseColor("#3498db");
    public static int ORANGE = Color.parseColor("#FF9800");
    public static int SILVER = Color.parseColor("#bdc3c7");
    public static int GRAY = Color.parseColor("#FFE7E7E7");

    public static int getAlertColorFor(int percentage) {
        if (percentage < 20)
            return NEPHRITIS_GREEN;

        if (percentage < 40)
            return EMERALD_GREEN;

        if (percentage < 60)
            return CARROT_ORANGE;

        if (percentage < 80)
            return PUMPKIN_ORANGE;

        return RED;
    }

    /**
     * For example, 15 gives RED here but NEPHRITIS_GREEN from getAlertColorFor, and 50 gives
     * CARROT_ORANGE in both. Negative values fall into the lowest band and values over 100 into
     * the top one.
     */
    public static int getBatteryColorFor(int percentage) {
        if (percentage < 20)
            return RED;

        if (percentage < 40)
            return PUMPKIN_ORANGE;

        if (percentage < 60)
            return CARROT_ORANGE;

        if (percentage < 80)
            return EMERALD_GREEN;

        return NEPHRITIS_GREEN;
    }
}
