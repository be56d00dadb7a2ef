/*
 * Stand-in for MPAndroidChart 1.x (com.github.PhilJay:MPAndroidChart), which no Maven registry
 * serves: a value on the y axis that the chart marks with a line across its bars.
 */
package com.github.mikephil.charting.utils;

public class LimitLine {

    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }
}
