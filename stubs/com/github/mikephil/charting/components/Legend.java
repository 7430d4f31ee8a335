// Stand-in for MPAndroidChart's 2.0.x API (not served): a chart's legend; the plain stand-in renderer draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
