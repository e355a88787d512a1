// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class Utils {

    /**
     * The number rounded to digitCount decimals, with ',' as the decimal mark and, when asked,
     * '.' between thousands, whatever the device locale: 1234.5f with 1 digit gives "1.234,5".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        symbols.setMinusSign('-');

        DecimalFormat format = new DecimalFormat("0", symbols);
        format.setGroupingUsed(separateThousands);
        format.setGroupingSize(3);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
