// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Axis line, grid lines, labels and an optional lower bound.
 */
public class AxisBase extends ComponentBase {
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public int axisLineColor = Color.GRAY;
    public float axisLineWidth = 1f;
    public ValueFormatter valueFormatter;
    public boolean customMinimum = false;
    public float axisMinimum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /**
     * Without a formatter, the label is rounded to two decimals. The library's default formatter
     * picks its decimals from the label step.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter == null) {
            return String.valueOf(Math.round(value * 100f) / 100f);
        }
        return valueFormatter.getFormattedValue(value);
    }
}
