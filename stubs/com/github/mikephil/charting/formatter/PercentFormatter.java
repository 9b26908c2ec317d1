// Stand-in for MPAndroidChart's PercentFormatter (library not served): values as percentages.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        // MPAndroidChart always appends " %" here and applies the percent-mode check only to pie
        // labels.
        return mFormat.format(value) + (pieChart == null || pieChart.isUsePercentValuesEnabled() ? " %" : "");
    }
}
