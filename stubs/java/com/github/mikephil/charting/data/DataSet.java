// Stands in for MPAndroidChart 3.0.x's DataSet (library not served here).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T> {

    protected List<T> mValues;
    protected int[] mColors = new int[] { Color.rgb(140, 234, 255) };
    private final String mLabel;

    /**
     * A null list stays null; the library uses an empty list.
     */
    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public void setValues(List<T> values) {
        mValues = values;
    }

    public List<T> getValues() {
        return mValues;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
