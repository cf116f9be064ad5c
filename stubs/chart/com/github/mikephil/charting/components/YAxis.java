// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    /**
     * Ignored by this LineChart, which puts labels outside; the library draws INSIDE_CHART labels
     * inside.
     */
    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }
}
