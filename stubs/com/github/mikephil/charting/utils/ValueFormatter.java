// Stand-in for MPAndroidChart's 2.0.x API (not served): formats the values an axis shows.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
