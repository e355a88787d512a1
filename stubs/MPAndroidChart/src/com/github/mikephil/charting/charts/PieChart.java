// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Draws each entry as a slice (an arc with the centre) sized by its share of the total, with an
 * optional white hole and centre text.
 */
public class PieChart extends PieRadarChartBase<PieData> {

    private boolean mDrawXLabels = true;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private float mHoleRadiusPercent = 50f;
    private boolean mUsePercentValues = false;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only: no slice labels or values are drawn here, so this and setUsePercentValues
     * change nothing, unlike the library.
     */
    public void setDrawSliceText(boolean enabled) {
        mDrawXLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;

        float radius = Math.min(contentWidth(), contentHeight()) / 2f;
        float cx = getPaddingLeft() + contentWidth() / 2f;
        float cy = getPaddingTop() + contentHeight() / 2f;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        IPieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getVal());
        }

        mRenderPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; total > 0f && i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getVal()) / total * 360f;
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, mRenderPaint);
            angle += sweep;
        }

        // Only the hole is drawn; the library by default also draws a translucent ring slightly
        // wider than the hole around it.
        if (mDrawHole) {
            mRenderPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mRenderPaint);
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    mCenterTextSize, getResources().getDisplayMetrics()));
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(mCenterText.toString(), cx, baseline, textPaint);
        }
    }
}
