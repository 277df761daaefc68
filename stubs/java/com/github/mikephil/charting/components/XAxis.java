// Stands in for MPAndroidChart 3.0.x's XAxis (library not served here).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    /** Room the labels take under the content area. */
    public float getHeight(Paint paint) {
        if (!mEnabled)
            return 0f;
        setupPaint(paint);
        return paint.getFontSpacing() + dp(mYOffset);
    }

    /**
     * Draws the axis line along the bottom of content and one label under each whole step of
     * granularity from xMin to xMax, where x maps onto content by the scale given.
     */
    public void draw(Canvas canvas, Paint paint, RectF content, float xMin, float xMax) {
        if (!mEnabled)
            return;
        float scale = content.width() / (xMax - xMin);
        if (mDrawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mAxisLineColor);
            paint.setStrokeWidth(dp(mAxisLineWidth));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        setupPaint(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = content.bottom + dp(mYOffset) - paint.ascent();
        float step = mGranularity > 0 ? mGranularity : 1f;
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            String text = label(x);
            if (text != null && text.length() > 0)
                canvas.drawText(text, content.left + (x - xMin) * scale, y, paint);
        }
    }

    private void setupPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(mTypeface);
        paint.setTextSize(dp(mTextSize));
        paint.setColor(mTextColor);
    }
}
