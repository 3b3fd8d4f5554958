/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** The x axis: label colour, label gap (dp), label position and grid lines. */
public class XAxis {

    public enum XAxisPosition { TOP, BOTTOM }

    private boolean drawGridLines = true;
    private float yOffset = 5f;
    private int textColor = Color.BLACK;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Gap between the bars and the labels, in dp. */
    public void setYOffset(float offsetDp) {
        yOffset = offsetDp;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
