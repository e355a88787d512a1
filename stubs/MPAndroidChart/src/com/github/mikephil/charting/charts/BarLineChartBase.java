// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Bar and line charts: values run up the left axis, x indexes along the bottom.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected boolean mDrawGridBackground = true;
    protected boolean mDrawBorders = false;
    protected int mMaxVisibleCount = 100;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only; this stub draws no grid background or border, unlike the library when these are
     * on.
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * Stored only: with no touch handling here, pinch zoom, double-tap zoom and dragging never
     * happen.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Resets zooming; the stand-in never zooms.
     */
    public void fitScreen() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The value range drawn: all entries and limit lines, and zero unless the left axis has its
     * own minimum.
     */
    protected float[] valueRange() {
        Float customMin = mAxisLeft.getAxisMinValue();
        float min = customMin != null ? customMin : 0f;
        float max = min;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float val = set.getEntryForIndex(i).getVal();
                if (customMin == null) min = Math.min(min, val);
                max = Math.max(max, val);
            }
        }
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            if (customMin == null) min = Math.min(min, line.getLimit());
            max = Math.max(max, line.getLimit());
        }
        // No room is added beyond the highest or lowest value, unlike the library's default axis
        // spacing, so the tallest entry touches the top.
        if (max <= min) max = min + 1f;
        return new float[] {min, max};
    }

    /**
     * The screen y of a value within the given range.
     */
    protected float yFor(float val, float[] range) {
        float bottom = getHeight() - getPaddingBottom();
        return bottom - (val - range[0]) / (range[1] - range[0]) * contentHeight();
    }

    protected void drawLimitLines(Canvas canvas, float[] range) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float y = yFor(line.getLimit(), range);
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        }
    }
}
