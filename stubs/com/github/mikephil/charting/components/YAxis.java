// Stand-in for MPAndroidChart's YAxis (library not served): a vertical axis; its limit lines are drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
