// Stand-in for MPAndroidChart's 2.0.x API (not served): one value and the x index (label position) it belongs to.
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public void setVal(float val) {
        mVal = val;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
