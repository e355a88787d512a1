// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a polyline through its entries, the x indexes spread over the width,
 * with the area below filled and circles on the points where the set asks for them.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;

        float[] range = valueRange();
        float step = contentWidth() / Math.max(1, mData.getXValCount() - 1);
        float baseline = yFor(Math.max(0f, range[0]), range);

        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;

            Path line = new Path();
            float firstX = 0f;
            float lastX = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = getPaddingLeft() + step * entry.getXIndex();
                float y = yFor(entry.getVal(), range);
                if (i == 0) {
                    line.moveTo(x, y);
                    firstX = x;
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(lastX, baseline);
                fill.lineTo(firstX, baseline);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(85);
                canvas.drawPath(fill, mRenderPaint);
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            // The whole line takes the set's first colour; the library colours each segment by its
            // entry when a set has several colours.
            mRenderPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                // Plain filled dots; the library by default also draws a hole in each circle.
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    mRenderPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(getPaddingLeft() + step * entry.getXIndex(),
                            yFor(entry.getVal(), range), set.getCircleRadius(), mRenderPaint);
                }
            }
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        drawLimitLines(canvas, range);
    }
}
