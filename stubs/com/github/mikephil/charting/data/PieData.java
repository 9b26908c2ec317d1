// Stand-in for MPAndroidChart's PieData (library not served): the one slice series of a pie chart.
package com.github.mikephil.charting.data;

public class PieData extends ChartData {
    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
