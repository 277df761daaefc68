// Stands in for MPAndroidChart 3.0.x's BarEntry (library not served here).
package com.github.mikephil.charting.data;

/**
 * One bar at x, stacked from the values in yVals.
 */
public class BarEntry {

    private final float x;
    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.yVals = vals;
    }

    public float getX() {
        return x;
    }

    public float[] getYVals() {
        return yVals;
    }

    /** The height of the whole stack. */
    public float getY() {
        float sum = 0f;
        for (float v : yVals)
            sum += v;
        return sum;
    }
}
