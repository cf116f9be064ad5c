/*
 * Draws a horizontal ruler with one tick per integer from minValue to maxValue, moving the canvas
 * one step right per tick. Ticks strictly below currentValue are drawn at full size: long and
 * labelled every 10, medium and labelled every 5, short otherwise. From currentValue up, only
 * multiples of 5 are drawn: the two end ticks long and the rest as small stubs, all labelled.
 * setValue changes currentValue and requests a redraw.
 */
package com.garnovo.idso1080.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class RangeView extends View {
    public Paint linePaint;
    public Paint textPaint;
    public int maxValue = 60;
    public int minValue = 0;

    /**
     * Fixed pixel y values not scaled by density; a smaller top means a taller tick, from the 80
     * px major tick down to the 6 px stub that majorTickBottom gives.
     */
    public int baseY = 162;
    public int shortTickTop = 122;

    public int mediumTickTop = 94;
    public int majorTickTop = 82;
    public int majorTickBottom = 156;

    /**
     * Every tick is drawn at this x; the per-tick canvas translation does the spacing.
     */
    public int originX = 30;

    public int currentValue = 0;
    public int viewWidth;

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.CYAN);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);

        textPaint = new Paint();
        textPaint.setColor(Color.CYAN);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2f);
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // 15 dp in pixels, rounded: at density 2.0 the text size is 30.
        textPaint.setTextSize((int)(15 * displayMetrics.density + 0.5f));
    }

    public RangeView(Context context) {
        super(context);
        initPaints();
    }

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getWidth();
        // The save before the loop and the restore after it undo all the accumulated translations.
        canvas.save();
        for (int i = minValue; i <= maxValue; i++) {
            // Strictly greater, so setValue(23) draws ticks 0 to 22 at full size and setValue(0)
            // draws none.
            if (currentValue > i) {
                if (i % 10 == 0){
                    canvas.drawLine(originX,
                            majorTickTop,
                            originX,
                            baseY,
                            linePaint);

                    Rect rect = new Rect();
                    String text = "" + i;
                    float textWidth = textPaint.measureText(text);
                    textPaint.getTextBounds(text, 0, text.length(), rect);
                    // Centres the label under the tick, with its baseline one text height plus 10
                    // px below the baseline.
                    canvas.drawText(text, originX - textWidth / 2 , rect.height() + baseY + 10, textPaint);
                } else if ((i % 5) == 0) {
                    canvas.drawLine(originX,
                            mediumTickTop,
                            originX,
                            baseY,
                            linePaint);

                    Rect rect = new Rect();
                    String text = "" + i;
                    float textWidth = textPaint.measureText(text);
                    textPaint.getTextBounds(text, 0, text.length(), rect);
                    canvas.drawText(text, originX - textWidth / 2 , rect.height() + baseY + 10, textPaint);
                } else {
                    canvas.drawLine(originX,
                            shortTickTop,
                            originX,
                            baseY,
                            linePaint);
                }
            } else {
                if (i % 5 == 0) {
                    canvas.drawLine((i == minValue || i == maxValue) ? originX: originX,
                            (i == minValue || i == maxValue) ? majorTickTop: majorTickBottom,
                            originX,
                            baseY,
                            linePaint);

                    Rect rect = new Rect();
                    String text = "" + i;
                    float textWidth = textPaint.measureText(text);
                    textPaint.getTextBounds(text, 0, text.length(), rect);
                    canvas.drawText(text, originX - textWidth / 2 , rect.height() + baseY + 10, textPaint);
                }
            }

            // Integer step: a width of 640 with maxValue 60 gives 640/64 = 10 px, so the 61 ticks
            // span 600 px and leave room at the right.
            canvas.translate(viewWidth / (maxValue + 4),0);
        }

        canvas.restore();
    }

    public void setValue(int v) {
        currentValue = v;
        invalidate();
    }
}
