// Stand-in for MPAndroidChart's 2.0.x API (not served): a line's entries and how the line, its dots and its fill are drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    float mLineWidth = 1f;
    float mCircleSize = 4f;
    int mCircleColor;
    int mFillColor;
    boolean mDrawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleColor = mFillColor = getColor(0);
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    /** Radius of the dots on the values, in dp. */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    /** The plain stand-in renderer draws no highlight on lines, so this changes nothing. */
    public void setHighLightColor(int color) {
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
