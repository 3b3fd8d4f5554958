/* Small stand-in written for this project, not the MPAndroidChart library: only the 2.x API members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Bar chart with one data set. Every x label gets a slot of equal width; a bar sits in the slot of
 * its x index, its height scaled to the largest value. A tap on a bar's column selects it (listener
 * is told); a tap anywhere else clears the selection. There is no zoom or scroll: the whole chart
 * always fits, so the scale/drag/double-tap switches are only kept.
 */
public class BarChart extends View {

    private static final float BAR_SPACE = 0.15f;   // part of a slot left empty between bars
    private static final int GRID_BG = Color.rgb(240, 240, 240);
    private static final int GRID_LINE = Color.rgb(200, 200, 200);
    private static final int SHADOW = Color.rgb(215, 215, 215);

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private final RectF bar = new RectF();
    private final float density;
    private final int touchSlop;

    private BarData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private boolean doubleTapToZoom = true;
    private boolean drawBorders;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private float extraBottomOffset;
    private String description = "";
    private float downX, downY;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    /**
     * The zoom and drag flags here are stored but never read, because this stub has no zoom or
     * scroll; MPAndroidChart uses them to allow pinch zoom, drag and double-tap zoom.
     */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; invalidate(); }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; invalidate(); }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    /** Extra space under the chart, in dp. */
    public void setExtraBottomOffset(float offsetDp) { extraBottomOffset = offsetDp; invalidate(); }

    /** Text drawn at the bottom right; empty or null draws none. */
    public void setDescription(String desc) { description = desc == null ? "" : desc; invalidate(); }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public BarData getData() { return data; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** New data; the old highlight is dropped. */
    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** Highlights the bar at xIndex (an index outside the chart clears it). Does not call the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (data == null || xIndex < 0 || xIndex >= slotCount()
                || dataSetIndex < 0 || dataSetIndex >= data.getDataSetCount()) {
            highlight = null;
        } else {
            highlight = new Highlight(xIndex, dataSetIndex);
        }
        invalidate();
    }

    private BarDataSet set() {
        // Only the first data set is drawn or hit by taps, unlike MPAndroidChart, which draws
        // every data set in the data.
        return data == null ? null : data.getDataSetByIndex(0);
    }

    /** One slot per x label, more if an entry lies beyond the labels. */
    private int slotCount() {
        int n = data.getXValCount();
        BarDataSet set = set();
        if (set != null) {
            for (BarEntry e : set.getYVals()) {
                n = Math.max(n, e.getXIndex() + 1);
            }
        }
        return Math.max(n, 1);
    }

    private float labelTextSize() { return 10 * density; }

    /** Lays out the plot rectangle (bars area) inside the view. */
    private void computePlot() {
        float gap = 10 * density;
        float labelBand = labelTextSize() * 1.2f + xAxis.getYOffset() * density;
        float bottomBand = extraBottomOffset * density;
        BarDataSet set = set();
        if (legend.isEnabled() && set != null && set.getLabel() != null && set.getLabel().length() > 0
                || description.length() > 0) {
            bottomBand += labelTextSize() * 1.5f;
        }
        float top = getPaddingTop() + gap;
        float bottom = getHeight() - getPaddingBottom() - gap - bottomBand;
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            top += labelBand;
        } else {
            bottom -= labelBand;
        }
        plot.set(getPaddingLeft() + gap, top, getWidth() - getPaddingRight() - gap, Math.max(top, bottom));
    }

    private void barRect(int xIndex, float val, float max, int slots) {
        float slotW = plot.width() / slots;
        float left = plot.left + slotW * xIndex + slotW * BAR_SPACE / 2;
        // A negative value gives a bar of zero height and the scale always runs from 0 to the
        // largest value, unlike MPAndroidChart, which draws negative bars below a zero line.
        float h = max > 0 ? Math.max(0f, val) / max * plot.height() : 0f;
        bar.set(left, plot.bottom - h, left + slotW * (1 - BAR_SPACE), plot.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);  // background colour is drawn by View
        textPaint.setTextSize(labelTextSize());
        if (data == null || set() == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        computePlot();
        BarDataSet set = set();
        int slots = slotCount();
        float slotW = plot.width() / slots;
        float max = set.getYMax();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(GRID_BG);
            canvas.drawRect(plot, paint);
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_LINE);
            paint.setStrokeWidth(density);
            for (int i = 0; i < slots; i++) {
                float x = plot.left + slotW * (i + 0.5f);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
        int hx = highlight != null && set.isHighlightEnabled() ? highlight.getXIndex() : -1;
        List<BarEntry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            if (drawBarShadow) {
                barRect(e.getXIndex(), max, max > 0 ? max : 1, slots);
                paint.setColor(SHADOW);
                canvas.drawRect(bar, paint);
            }
            barRect(e.getXIndex(), e.getVal(), max, slots);
            paint.setColor(e.getXIndex() == hx ? set.getHighLightColor() : set.getColor(i));
            canvas.drawRect(bar, paint);
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(Color.DKGRAY);
                canvas.drawText(formatVal(e.getVal()), bar.centerX(), bar.top - 3 * density, textPaint);
            }
        }
        // x labels, shrunk when wider than their slot
        textPaint.setColor(xAxis.getTextColor());
        float off = xAxis.getYOffset() * density;
        float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? plot.top - off : plot.bottom + off + labelTextSize();
        List<String> labels = data.getXVals();
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            textPaint.setTextSize(labelTextSize());
            float w = textPaint.measureText(label);
            // Labels wider than their slot are drawn at a smaller text size here; MPAndroidChart
            // does not shrink label text.
            if (w > slotW * 0.95f && w > 0) {
                textPaint.setTextSize(labelTextSize() * slotW * 0.95f / w);
            }
            canvas.drawText(label, plot.left + slotW * (i + 0.5f), y, textPaint);
        }
        textPaint.setTextSize(labelTextSize());
        drawAxesAndBorder(canvas, max);
        drawFooter(canvas, set);
    }

    private void drawAxesAndBorder(Canvas canvas, float max) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        textPaint.setColor(Color.GRAY);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // An enabled y axis shows only the largest value here, where MPAndroidChart draws a
            // row of value labels along the axis.
            canvas.drawText(formatVal(max), plot.left + 2 * density, plot.top + labelTextSize(), textPaint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(formatVal(max), plot.right - 2 * density, plot.top + labelTextSize(), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (drawBorders) {
            canvas.drawRect(plot, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /** Legend at the bottom left, description at the bottom right. */
    private void drawFooter(Canvas canvas, BarDataSet set) {
        float y = getHeight() - getPaddingBottom() - 10 * density - extraBottomOffset * density;
        String label = set.getLabel();
        if (legend.isEnabled() && label != null && label.length() > 0) {
            float box = labelTextSize();
            paint.setColor(set.getColor(0));
            canvas.drawRect(plot.left, y - box, plot.left + box, y, paint);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, plot.left + box * 1.5f, y, textPaint);
        }
        if (description.length() > 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, plot.right, y, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static String formatVal(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap inside a bar's column (from the top of the plot down to the base) selects that bar. */
    private void tap(float x, float y) {
        BarDataSet set = set();
        if (set != null && set.isHighlightEnabled()) {
            computePlot();
            int slots = slotCount();
            float max = set.getYMax();
            for (BarEntry e : set.getYVals()) {
                barRect(e.getXIndex(), e.getVal(), max, slots);
                if (x >= bar.left && x <= bar.right && y >= plot.top && y <= plot.bottom) {
                    highlight = new Highlight(e.getXIndex(), 0);
                    invalidate();
                    if (listener != null) {
                        listener.onValueSelected(e, 0, highlight);
                    }
                    return;
                }
            }
        }
        highlight = null;
        invalidate();
        if (listener != null) {
            listener.onNothingSelected();
        }
    }
}
