// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a rectangle from zero in its x slot; a stacked entry as one rectangle per
 * segment, coloured in segment order.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only; this stub draws no bar shadow, unlike the library.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /**
     * Stored only; this stub draws no value labels.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXValCount() == 0) return;

        float[] range = valueRange();
        int setCount = mData.getDataSetCount();
        // Each x index gets an equal slot; the group space set on BarData is ignored here, while
        // the library puts it between groups.
        float slot = contentWidth() / mData.getXValCount();

        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            float space = slot * set.getBarSpace();
            float width = (slot - space) / setCount;

            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = getPaddingLeft() + slot * entry.getXIndex() + space / 2 + width * s;
                float[] vals = entry.getVals();

                if (vals == null) {
                    mRenderPaint.setColor(set.getColor(i));
                    drawBar(canvas, left, width, 0f, entry.getVal(), range);
                    continue;
                }

                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    mRenderPaint.setColor(set.getColor(k));
                    drawBar(canvas, left, width, base, base + vals[k], range);
                    base += vals[k];
                }
            }
        }
        drawLimitLines(canvas, range);
    }

    private void drawBar(Canvas canvas, float left, float width, float from, float to, float[] range) {
        float y1 = yFor(Math.max(from, range[0]), range);
        float y2 = yFor(Math.max(to, range[0]), range);
        canvas.drawRect(left, Math.min(y1, y2), left + width, Math.max(y1, y2), mRenderPaint);
    }
}
