/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.highlight;

/** A highlighted bar: its x index and data set index. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex;
    }
}
