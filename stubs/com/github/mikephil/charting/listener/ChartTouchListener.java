// Stand-in for MPAndroidChart's ChartTouchListener (library not served): the gesture kinds.
package com.github.mikephil.charting.listener;

public class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
