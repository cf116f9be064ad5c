/*
 * Turns chart axis positions into text labels by using each position as an array index.
 */
package app.usb.filter;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class AxisLabelFormatter extends ValueFormatter {
    public final String[] labels;

    public AxisLabelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float position) {
        // Example: position 2.9 truncates to index 2. A position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return labels[(int) position];
    }
}
