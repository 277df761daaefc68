// Stands in for MPAndroidChart 3.0.x's BarData (library not served here).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<BarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private float mValueTextSize = 10f;
    private float mXMin, mXMax, mYMin, mYMax;

    public BarData(List<BarDataSet> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    /** Works out the x range and the stack heights' range again from the sets' entries. */
    public void notifyDataChanged() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        // Y bounds start at 0, so they always take in 0 (heights 3 to 8 give 0 to 8), where the
        // library starts from the float extremes.
        mYMin = 0f;
        mYMax = 0f;
        for (BarDataSet set : mDataSets) {
            for (BarEntry e : set.getValues()) {
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mXMin > mXMax) {
            mXMin = 0f;
            mXMax = 0f;
        }
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
