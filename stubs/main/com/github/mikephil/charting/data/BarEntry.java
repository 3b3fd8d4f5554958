/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.data;

/** One bar. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
