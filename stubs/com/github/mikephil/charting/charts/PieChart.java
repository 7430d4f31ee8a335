// Stand-in for MPAndroidChart's 2.0.x API (not served): a plain pie chart. Slices start at the top and run clockwise, a ring when there is a hole;
// the highlighted slice moves out. A tap on a slice highlights it (telling the listener), a tap
// elsewhere clears the highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private static final float START_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mHoleRadiusPercent = 50f;
    private boolean mHoleTransparent;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain stand-in renderer draws no value texts, so this changes nothing. */
    public void setUsePercentValues(boolean enabled) {
    }

    /** The hole's radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** A transparent hole shows what is behind the chart; otherwise it is white. */
    public void setHoleColorTransparent(boolean enabled) {
        mHoleTransparent = enabled;
        invalidate();
    }

    /** The plain stand-in renderer draws no transparent circle, so this changes nothing. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** The plain stand-in renderer draws no centre text, so this changes nothing. */
    public void setCenterTextSize(float size) {
    }

    /** The plain stand-in renderer draws no slice texts, so this changes nothing. */
    public void setDrawSliceText(boolean enabled) {
    }

    private float total(List<Entry> entries) {
        float total = 0;
        for (Entry e : entries)
            total += e.getVal();
        return total;
    }

    private float radius(PieDataSet set) {
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - shift;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        float total = total(entries);
        float radius = radius(set) * mPhaseY;
        if (total <= 0 || radius <= 0) return;
        float hole = radius * mHoleRadiusPercent / 100f;
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        float space = set.getSliceSpace();
        float angle = START_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = e.getVal() / total * 360f * mPhaseX;
            float cx = centerX(), cy = centerY();
            if (mHighlight != null && mHighlight.getXIndex() == e.getXIndex()) {
                double mid = Math.toRadians(angle + sweep / 2);
                cx += shift * Math.cos(mid);
                cy += shift * Math.sin(mid);
            }
            float drawn = sweep > space ? sweep - space : sweep;
            mPaint.setColor(set.getColor(i));
            if (hole > 0) {
                // a ring: a stroke through the middle between hole and edge
                float mid = (radius + hole) / 2;
                mOval.set(cx - mid, cy - mid, cx + mid, cy + mid);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(radius - hole);
                canvas.drawArc(mOval, angle + (sweep - drawn) / 2, drawn, false, mPaint);
            } else {
                mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawArc(mOval, angle + (sweep - drawn) / 2, drawn, true, mPaint);
            }
            angle += sweep;
        }
        if (hole > 0 && !mHoleTransparent) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX(), centerY(), hole, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            highlightTouch(sliceAt(event.getX(), event.getY()));
        return true;
    }

    /** The slice under x, y, or null. */
    private Highlight sliceAt(float x, float y) {
        PieDataSet set = mData.getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        float total = total(entries);
        float radius = radius(set);
        double dx = x - centerX(), dy = y - centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (total <= 0 || distance > radius || distance < radius * mHoleRadiusPercent / 100f)
            return null;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360;
        float start = 0;
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f;
            if (angle < start + sweep)
                return new Highlight(e.getXIndex(), 0);
            start += sweep;
        }
        return null;
    }
}
