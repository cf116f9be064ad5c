// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Enabled flag, text colour and size, and x offset of a chart part.
 */
public class ComponentBase {
    public boolean enabled = true;
    public float xOffset = 5f * Resources.getSystem().getDisplayMetrics().density;
    public float textSize = 10f * Resources.getSystem().getDisplayMetrics().scaledDensity;
    public int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** In dp. */
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset * Resources.getSystem().getDisplayMetrics().density;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** In sp. */
    public void setTextSize(float size) {
        // The size is converted from sp and not clamped; the library converts from dp and limits
        // the size to 6..24.
        this.textSize = size * Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
