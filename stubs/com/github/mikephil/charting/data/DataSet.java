// Stand-in for MPAndroidChart's 2.0.x API (not served): the entries of one data set and the colours it is drawn with.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected final List<T> mYVals;
    protected final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The plain stand-in renderer draws no value texts, so this changes nothing. */
    public void setDrawValues(boolean enabled) {
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public List<T> getYVals() {
        return mYVals;
    }

    /** The entry at x index xIndex, or null. */
    public T getEntryForXIndex(int xIndex) {
        for (T e : mYVals)
            if (e.getXIndex() == xIndex)
                return e;
        return null;
    }
}
