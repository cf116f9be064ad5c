// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The entries of one line and its colour. The list is held by reference.
 */
public class LineDataSet {
    public List<Entry> entries;
    public String label;
    /**
     * Drawn only as a line, without the library's default circle at each entry.
     */
    public int color = Color.CYAN;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
