// Stand-in for MPAndroidChart's 2.0.x API (not served): a plain line chart. Values span the height between their lowest and highest, x indexes
// span the width; the left axis shows five labels (through its formatter), the x axis the labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * This stub handles no touches, so taps neither highlight values nor drag, scale or zoom the
 * chart, unlike the library's LineChart.
 */
public class LineChart extends Chart<LineData> {

    /**
     * The left axis always gets exactly this many evenly spaced labels, whereas the library picks
     * rounded label steps from its own label count.
     */
    private static final int Y_LABELS = 5;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis is kept only for its setters and is never drawn here, whereas the library
     * draws a right axis by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain stand-in renderer draws no grid background, so this changes nothing. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The plain stand-in chart does not zoom, so this changes nothing. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The plain stand-in chart does not zoom, so this changes nothing. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** The plain stand-in renderer draws no highlight indicator, so this changes nothing. */
    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only the first data set is drawn, whereas the library draws every data set in the chart
        // data.
        LineDataSet set = mData.getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        List<String> xVals = mData.getXVals();
        float margin = Utils.convertDpToPixel(8f);
        mPaint.setTextSize(Utils.convertDpToPixel(10f));
        float textHeight = mPaint.getTextSize();

        // The range spans exactly the lowest to the highest value, whereas the library's y axis by
        // default starts at zero and leaves space above and below.
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            yMin = Math.min(yMin, e.getVal());
            yMax = Math.max(yMax, e.getVal());
        }
        if (entries.isEmpty()) { yMin = 0; yMax = 1; }
        if (yMax == yMin) yMax = yMin + 1;

        float labelWidth = 0;
        if (mAxisLeft.isEnabled())
            for (int i = 0; i < Y_LABELS; i++)
                labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getFormattedLabel(yMin + (yMax - yMin) * i / (Y_LABELS - 1))));
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = getPaddingLeft() + labelWidth + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float top = getPaddingTop() + margin + (mXAxis.isEnabled() && !xBottom ? textHeight + margin : 0);
        float bottom = getHeight() - getPaddingBottom() - margin - (mXAxis.isEnabled() && xBottom ? textHeight + margin : 0);
        int count = xVals.size();
        float xStep = count > 1 ? (right - left) / (count - 1) : 0;

        // left axis: grid lines, labels and axis line
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < Y_LABELS; i++) {
                float value = yMin + (yMax - yMin) * i / (Y_LABELS - 1);
                float y = bottom - (bottom - top) * i / (Y_LABELS - 1);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(mAxisLeft.getGridColor());
                    canvas.drawLine(left, y, right, y, mPaint);
                }
                mPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(mAxisLeft.getFormattedLabel(value), left - margin / 2, y + textHeight / 3, mPaint);
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mPaint.setColor(mAxisLeft.getAxisLineColor());
                canvas.drawLine(left, top, left, bottom, mPaint);
            }
        }

        // x axis: grid lines, labels (as many as fit) and axis line
        if (mXAxis.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            float widest = 0;
            for (String s : xVals)
                widest = Math.max(widest, mPaint.measureText(s));
            int every = xStep > 0 ? Math.max(1, (int) Math.ceil((widest + margin) / xStep)) : 1;
            float labelY = xBottom ? bottom + margin + textHeight : top - margin;
            for (int i = 0; i < count; i += every) {
                float x = left + xStep * i;
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(mXAxis.getGridColor());
                    canvas.drawLine(x, top, x, bottom, mPaint);
                }
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(xVals.get(i), x, labelY, mPaint);
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(mXAxis.getAxisLineColor());
                float y = xBottom ? bottom : top;
                canvas.drawLine(left, y, right, y, mPaint);
            }
        }

        // the line, as far as the x animation has got
        Path line = new Path();
        float lastX = left;
        int shown = 0;
        for (Entry e : entries) {
            if (e.getXIndex() > mPhaseX * (count - 1)) break;
            float x = left + xStep * e.getXIndex();
            float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top) * mPhaseY;
            if (shown++ == 0) line.moveTo(x, y); else line.lineTo(x, y);
            lastX = x;
        }
        if (shown == 0) return;
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(lastX, bottom);
            fill.lineTo(left + xStep * entries.get(0).getXIndex(), bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        mPaint.setColor(set.getColor(0));
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(set.getCircleColor());
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            canvas.drawCircle(left + xStep * e.getXIndex(),
                    bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top) * mPhaseY,
                    Utils.convertDpToPixel(set.getCircleSize()), mPaint);
        }
    }
}
