/*
 * Stand-in for MPAndroidChart 1.x (com.github.PhilJay:MPAndroidChart), which no Maven registry
 * serves: the labels of the x axis, the bar series, and the limit lines drawn across the chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /**
     * Holds a single data set; the library's BarData also has a constructor that takes a list of
     * sets.
     */
    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
