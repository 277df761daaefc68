// Stands in for MPAndroidChart 3.0.x's YAxis (library not served here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final boolean mRight;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mDrawZeroLine = false;
    private float mSpaceTop = 10f;

    /**
     * Takes a right-side flag, where the library's YAxis takes an AxisDependency of LEFT or RIGHT.
     */
    public YAxis(boolean right) {
        mRight = right;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    /**
     * Without a set minimum the stub always reaches down to 0 (dataMin 5 gives 0), where the
     * library takes dataMin less its space-bottom percent.
     */
    public float getMinimum(float dataMin) {
        return mCustomAxisMin ? mAxisMinimum : Math.min(0f, dataMin);
    }

    /**
     * Unlike the library, a zero range is not widened here: all-zero data gives maximum 0, and
     * draw then shows nothing.
     */
    public float getMaximum(float dataMin, float dataMax) {
        if (mCustomAxisMax)
            return mAxisMaximum;
        float min = getMinimum(dataMin);
        return dataMax + (dataMax - min) * mSpaceTop / 100f;
    }

    /** Room the labels take beside the content area; none when they sit inside it. */
    public float getWidth(Paint paint, float min, float max) {
        if (!mEnabled || mPosition == YAxisLabelPosition.INSIDE_CHART)
            return 0f;
        setupPaint(paint);
        float width = 0f;
        for (int i = 0; i < mLabelCount; i++)
            width = Math.max(width, paint.measureText(label(value(i, min, max))));
        return width + dp(mXOffset) * 2;
    }

    /**
     * Draws the grid lines and labels for mLabelCount evenly spaced values from min to max, the
     * zero line and the axis line.
     */
    public void draw(Canvas canvas, Paint paint, RectF content, float min, float max) {
        if (!mEnabled || max <= min)
            return;
        float scale = content.height() / (max - min);
        float axisX = mRight ? content.right : content.left;
        for (int i = 0; i < mLabelCount; i++) {
            float value = value(i, min, max);
            float y = content.bottom - (value - min) * scale;
            if (mDrawGridLines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mGridColor);
                paint.setStrokeWidth(dp(mGridLineWidth));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            setupPaint(paint);
            boolean inside = mPosition == YAxisLabelPosition.INSIDE_CHART;
            paint.setTextAlign(mRight != inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float x = axisX + (mRight != inside ? dp(mXOffset) : -dp(mXOffset));
            canvas.drawText(label(value), x, y - dp(mYOffset), paint);
        }
        if (mDrawZeroLine && min <= 0f && max >= 0f) {
            float y = content.bottom + min * scale;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mGridColor);
            paint.setStrokeWidth(dp(mGridLineWidth));
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (mDrawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mAxisLineColor);
            paint.setStrokeWidth(dp(mAxisLineWidth));
            canvas.drawLine(axisX, content.top, axisX, content.bottom, paint);
        }
    }

    private float value(int i, float min, float max) {
        return min + (max - min) * i / (mLabelCount - 1);
    }

    private void setupPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(mTypeface);
        paint.setTextSize(dp(mTextSize));
        paint.setColor(mTextColor);
    }
}
