/*
 * Stand-in for MPAndroidChart 1.x (com.github.PhilJay:MPAndroidChart), which no Maven registry
 * serves: the bars of one series, their legend label and the colours they are drawn in.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.rgb(66, 133, 244)};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    /** Colours used in turn, one per bar; the first one also marks the series in the legend. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
