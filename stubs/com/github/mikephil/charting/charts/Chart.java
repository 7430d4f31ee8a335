// Stand-in for MPAndroidChart's 2.0.x API (not served): a plain chart view. It keeps the data it is given and draws it plainly in onDraw (through
// the subclass), or the no-data text while it has none; highlightTouch tells the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    /** The paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected Highlight mHighlight;
    protected float mPhaseX = 1f, mPhaseY = 1f;

    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The no-data text starts empty here, so nothing shows until setNoDataText is called, whereas
     * the library starts with its own default message.
     */
    private String mNoDataText = "";
    private String mNoDataTextDescription;
    /**
     * The description starts empty here, so none is drawn until one is set, whereas the library's
     * chart shows a default description text.
     */
    private String mDescription = "";
    /**
     * This stub keeps the legend but never draws it, unlike the library, which draws the legend by
     * default.
     */
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    /**
     * Any value other than PAINT_INFO gives null in this stub, unlike the library, which also
     * returns its other paints, such as the description paint, for their own constants.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** Drops the data and its highlight: the no-data text shows again. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Highlights the value high names (none for null) and tells the listener. */
    public void highlightTouch(Highlight high) {
        mHighlight = high;
        invalidate();
        if (mSelectionListener == null)
            return;
        if (high == null) {
            mSelectionListener.onNothingSelected();
        } else {
            DataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(high.getDataSetIndex());
            mSelectionListener.onValueSelected(set == null ? null : set.getEntryForXIndex(high.getXIndex()),
                    high.getDataSetIndex(), high);
        }
    }

    /** Draws the chart growing along x over durationMillis ms. */
    public void animateX(int durationMillis) {
        animateXY(durationMillis, 0);
    }

    /** Draws the chart growing along x and y over the given times (0: at once). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        if (durationMillis <= 0) return;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) mPhaseX = (Float) animation.getAnimatedValue();
                else mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected boolean hasData() {
        return mData != null && mData.getXValCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            if (mNoDataTextDescription != null && !mNoDataTextDescription.isEmpty())
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + mInfoPaint.getTextSize() * 1.5f, mInfoPaint);
            return;
        }
        drawData(canvas);
        if (mDescription != null && !mDescription.isEmpty())
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - Utils.convertDpToPixel(4f),
                    getHeight() - getPaddingBottom() - Utils.convertDpToPixel(4f), mDescPaint);
    }

    /** Draws mData, which holds x values. */
    protected abstract void drawData(Canvas canvas);
}
