/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.components;

/** A y axis; when enabled the chart draws its line on its side with the top value. */
public class YAxis {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
