/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the one data set of a bar chart. */
public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public int getDataSetCount() {
        return dataSet == null ? 0 : 1;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
