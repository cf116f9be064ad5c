// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis value into its label text.
 */
public abstract class ValueFormatter {

    /**
     * Abstract here; the library's version returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
