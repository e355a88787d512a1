// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private YAxisValueFormatter mYAxisValueFormatter;
    private boolean mDrawTopYLabelEntry = true;
    private Float mCustomAxisMin;

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mYAxisValueFormatter = formatter;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    /**
     * The minimum set with setAxisMinValue, or null when the data decides.
     */
    public Float getAxisMinValue() {
        return mCustomAxisMin;
    }
}
