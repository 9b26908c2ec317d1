// Stand-in for MPAndroidChart's IBarDataSet (library not served): what a bar chart reads from a bar series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    /**
     * The gradient at index, or null when the series has no gradients.
     */
    GradientColor getGradientColor(int index);

    boolean isDrawValuesEnabled();

    String getFormattedValue(float value);

    float getValueTextSize();

    int getValueTextColor(int index);

    boolean isHighlightEnabled();

    int getHighLightColor();

    int getHighLightAlpha();

    String getLabel();
}
