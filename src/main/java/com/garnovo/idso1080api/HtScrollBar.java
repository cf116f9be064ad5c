/*
 * Draws a horizontal bar whose filled segment shows the visible share of the memory depth around a
 * thumb position. A thin red line marks the zoom scale held in its ZoomState. setScrollOffset
 * writes the visible width into that state, setThumbPos moves the segment's center, and both
 * request a redraw.
 */
package com.garnovo.idso1080api;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garnovo.idso1080.R;
import garnovo.scope.ScopeManager;
import garnovo.scope.ZoomState;

public class HtScrollBar extends View {
    public int barColor = Color.WHITE;
    public Paint fillPaint;
    public Paint edgePaint;

    public void setScrollOffset(int offsetInPixel) {
        // onDraw divides this value by ScopeManager's memory depth to size the segment.
        model.maxWidth = offsetInPixel;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 200 px, maxWidth 2000 and memory depth 10000, the ratio is 0.2 and the
        // segment is 40 px. A thumbPos of 0.5 centers it at 100, so it spans 80 to 120.
        float ratioToParent = 1f * model.maxWidth / ScopeManager.getMemoryDepth();
        float barLength = getWidth() * ratioToParent;
        float focusPos = thumbPos * getWidth();

        float left = focusPos - barLength / 2;
        float right = focusPos + barLength / 2;
        // The ends are clipped to the view instead of shifting the segment, so near an edge the
        // segment gets shorter.
        if (left < 0) {
            left = 0;
        }
        if (right > getWidth()) {
            right = getWidth();
        }
        canvas.drawRect(left, 0, right, getHeight(), fillPaint);
        float currentScale = model.getScale();
        // getScale() is treated as a percentage of the width. The line is 2 px wide and starts 1
        // px left of that point, so it is centered on it.
        float currentPos = currentScale / 100f * getWidth();
        currentPos -= 1;
        canvas.drawRect(currentPos, 0, currentPos + 2, getHeight(), edgePaint);

    }

    /**
     * Center of the segment as a fraction of the view width; 0.5 is the middle.
     */
    public float thumbPos = 0.5f;

    public final ZoomState model;

    public HtScrollBar(Context context) {
        super(context);
        initAttributes(null, 0);
        // model is assigned after initAttributes, so initAttributes must not touch it.
        model = new ZoomState();
    }

    public HtScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
        model = new ZoomState();
    }

    public HtScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
        model = new ZoomState();
    }

    public final void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.HtScrollBar, defStyleAttr, 0);

        // Falls back to the field's current value, white, when the attribute is absent.
        barColor = a.getColor(R.styleable.HtScrollBar_barColor, barColor);

        a.recycle();
        fillPaint = new Paint();
        fillPaint.setColor(barColor);

        edgePaint = new Paint();
        edgePaint.setColor(Color.rgb(255, 0, 0));

    }

    public void setThumbPos(float position) {
        this.thumbPos = position;
        invalidate();
    }
}
