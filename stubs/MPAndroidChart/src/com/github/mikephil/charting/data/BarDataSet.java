// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private float mBarSpace = 0.15f;
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private String[] mStackLabels = new String[] {"Stack"};

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    /**
     * Stored only; this stub draws no bar shadows, unlike the library.
     */
    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }
}
