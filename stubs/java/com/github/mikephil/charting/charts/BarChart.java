// Stands in for MPAndroidChart 3.0.x's BarChart (library not served here): draws stacked bars and the axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Extends View directly, unlike MPAndroidChart's BarChart, which extends BarLineChartBase, so only
 * the members shown here exist.
 */
public class BarChart extends View {

    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(false);
    private final YAxis mAxisRight = new YAxis(true);
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final RectF mBar = new RectF();
    private BarData mData;
    private boolean mDrawGridBackground = false;
    private boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The shadow, value-label, visible-count, scale and touch options change nothing here: this
    // replacement draws no shadows or values and takes no touch.
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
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

    public Legend getLegend() {
        return mLegend;
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mData != null)
            mData.notifyDataChanged();
        invalidate();
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, whereas MPAndroidChart's charts draw their no-data
        // text.
        if (mData == null)
            return;

        float xMin = mData.getXMin() - (mFitBars ? mData.getBarWidth() / 2f : 0f);
        float xMax = mData.getXMax() + (mFitBars ? mData.getBarWidth() / 2f : 0f);
        if (xMax <= xMin)
            xMax = xMin + 1f;
        float leftMin = mAxisLeft.getMinimum(mData.getYMin());
        float leftMax = mAxisLeft.getMaximum(mData.getYMin(), mData.getYMax());
        float rightMin = mAxisRight.getMinimum(mData.getYMin());
        float rightMax = mAxisRight.getMaximum(mData.getYMin(), mData.getYMax());

        mContent.set(getPaddingLeft() + mAxisLeft.getWidth(mPaint, leftMin, leftMax),
                getPaddingTop(),
                getWidth() - getPaddingRight() - mAxisRight.getWidth(mPaint, rightMin, rightMax),
                getHeight() - getPaddingBottom() - mXAxis.getHeight(mPaint));
        if (mContent.width() <= 0 || mContent.height() <= 0)
            return;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        mAxisLeft.draw(canvas, mPaint, mContent, leftMin, leftMax);
        mAxisRight.draw(canvas, mPaint, mContent, rightMin, rightMax);

        // bars are drawn against the left axis' range
        if (leftMax > leftMin) {
            float xScale = mContent.width() / (xMax - xMin);
            float yScale = mContent.height() / (leftMax - leftMin);
            float half = mData.getBarWidth() / 2f;
            canvas.save();
            canvas.clipRect(mContent);
            mPaint.setStyle(Paint.Style.FILL);
            for (BarDataSet set : mData.getDataSets()) {
                for (BarEntry e : set.getValues()) {
                    float left = mContent.left + (e.getX() - half - xMin) * xScale;
                    float right = mContent.left + (e.getX() + half - xMin) * xScale;
                    // Each stack value is drawn on top of the previous one starting from 0,
                    // including negative values, unlike MPAndroidChart, which stacks the negative
                    // parts downward from zero.
                    float bottom = 0f;
                    float[] vals = e.getYVals();
                    for (int j = 0; j < vals.length; j++) {
                        float top = bottom + vals[j];
                        mBar.set(left, mContent.bottom - (top - leftMin) * yScale,
                                right, mContent.bottom - (bottom - leftMin) * yScale);
                        mPaint.setColor(set.getColor(j));
                        canvas.drawRect(mBar, mPaint);
                        bottom = top;
                    }
                }
            }
            canvas.restore();
        }

        mXAxis.draw(canvas, mPaint, mContent, xMin, xMax);
    }
}
