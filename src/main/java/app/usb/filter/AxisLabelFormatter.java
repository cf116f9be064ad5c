package app.usb.filter;

import c.b.a.a.f.d;

public final class AxisLabelFormatter extends d {
    public final String[] labels;

    public AxisLabelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String a(float position) {
        // Truncates the position toward zero, so 2.9 picks labels[2].
        return labels[(int) position];
    }
}
