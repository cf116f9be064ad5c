// Stand-in for MPAndroidChart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws each data set as a polyline over its x range, with the left axis labels and the x axis
 * labels given by the axes' formatters.
 */
public class LineChart extends View {
    public LineData data;
    public String noDataText = "No chart data available.";
    public boolean drawGridBackground = true;
    /**
     * Only stored, since this view handles no touch; the library lets the user zoom and drag by
     * default.
     */
    public boolean scaleEnabled = true;
    public float extraLeftOffset = 0f;
    /**
     * The description and legend are never drawn here, while the library draws both when they are
     * enabled.
     */
    public final ComponentBase description = new ComponentBase();
    public final ComponentBase legend = new ComponentBase();
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis();
    /**
     * This axis is never drawn or used for layout, unlike the library's right axis, which is
     * enabled by default.
     */
    public final YAxis axisRight = new YAxis();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** In dp. */
    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset * getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean hasEntries = false;
        if (data != null) {
            for (LineDataSet set : data.dataSets) {
                hasEntries |= !set.entries.isEmpty();
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (!hasEntries) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(axisLeft.textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // x range: the axis minimum when set, else the first x; y range from the entries inside it
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        if (xAxis.customMinimum) xMin = xAxis.axisMinimum;
        if (xMax <= xMin) xMax = xMin + 1f;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                if (e.getX() < xMin || e.getX() > xMax) continue;
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (yMax < yMin) { yMin = 0f; yMax = 1f; }
        if (yMax == yMin) { yMin -= 1f; yMax += 1f; }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(axisLeft.textSize);
        boolean yLabels = axisLeft.isEnabled() && axisLeft.drawLabels;
        // Grid lines and labels always sit at four equal steps of the data range, not at the
        // rounded steps the library computes.
        int divisions = 4;
        float yLabelWidth = 0f;
        if (yLabels) {
            for (int i = 0; i <= divisions; i++) {
                float value = yMin + (yMax - yMin) * i / divisions;
                yLabelWidth = Math.max(yLabelWidth, paint.measureText(axisLeft.getFormattedLabel(value)));
            }
            yLabelWidth += axisLeft.xOffset;
        }
        boolean xLabels = xAxis.isEnabled() && xAxis.drawLabels;
        float pad = paint.getTextSize() / 2f;
        // a negative extra offset takes no room from the labels, which stay whole inside the view
        float left = pad + yLabelWidth + Math.max(0f, extraLeftOffset);
        float right = getWidth() - pad;
        float xLabelHeight = xLabels ? xAxis.textSize + pad : 0f;
        boolean bottomLabels = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        float top = pad + (bottomLabels ? 0f : xLabelHeight);
        float bottom = getHeight() - pad - (bottomLabels ? xLabelHeight : 0f);
        if (right <= left || bottom <= top) return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        paint.setStrokeWidth(1f);
        for (int i = 0; i <= divisions; i++) {
            float x = left + (right - left) * i / divisions;
            float y = bottom - (bottom - top) * i / divisions;
            if (xAxis.isEnabled() && xAxis.drawGridLines) {
                // Grid lines take the axis line colour; the library has a separate grid colour.
                paint.setColor(xAxis.axisLineColor);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (axisLeft.isEnabled() && axisLeft.drawGridLines) {
                paint.setColor(axisLeft.axisLineColor);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (xLabels) {
                paint.setColor(xAxis.textColor);
                paint.setTextSize(xAxis.textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                float value = xMin + (xMax - xMin) * i / divisions;
                float labelY = bottomLabels ? bottom + pad + xAxis.textSize : top - pad;
                canvas.drawText(xAxis.getFormattedLabel(value), x, labelY, paint);
            }
            if (yLabels) {
                paint.setColor(axisLeft.textColor);
                paint.setTextSize(axisLeft.textSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                float value = yMin + (yMax - yMin) * i / divisions;
                canvas.drawText(axisLeft.getFormattedLabel(value), left - axisLeft.xOffset, y + axisLeft.textSize / 3f, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.axisLineWidth > 0f) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(xAxis.axisLineWidth);
            float y = bottomLabels ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.axisLineWidth > 0f) {
            paint.setColor(axisLeft.axisLineColor);
            paint.setStrokeWidth(axisLeft.axisLineWidth);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        for (LineDataSet set : data.dataSets) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.entries) {
                if (e.getX() < xMin || e.getX() > xMax) continue;
                float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float y = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.color);
            canvas.drawPath(path, paint);
        }
    }
}
