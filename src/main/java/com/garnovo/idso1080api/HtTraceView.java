/*
 * Draws a draggable marker as a filled arrow pointing one of four ways, set from XML attributes,
 * and turns its on-screen position into a value. setValueRange and setPixelRange must be called
 * first, since getPosition, setPosition and the drag bounds in onScroll all map between those two
 * ranges through ValueFormat. Touches go to a GestureDetectorCompat that calls back into this
 * view: onDown records the drag origin, onScroll moves the view by translation along its one axis
 * and sets dragging, and the ACTION_UP branch of onTouchEvent clears it and reports the final
 * value. Taps, double taps, drag steps and drag end are all passed to the TraceListener when one
 * is set.
 */
package com.garnovo.idso1080api;

import android.support.v4.view.GestureDetectorCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.garnovo.idso1080.R;
import scope.device.api.TraceListener;
import app.core.model.Coupling;
import app.display.ValueFormat;

/**
 * Acts as both gesture listener and double-tap listener for its own detector, so every gesture
 * callback below runs on this view's own touches.
 */
public class HtTraceView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public GestureDetectorCompat gestureDetector;
    public HtMarkerView.Direction markerType;
    public int markerColor;
    /**
     * Ratio of body length to tip length along the pointing axis; onDraw gives the body
     * ratio/(1+ratio) of the view's length along that axis.
     */
    public float markerRatio;
    public String markerTitle;

    public int markerTitleColor;
    /**
     * Length in pixels of the dashed guide line drawn past the tip for the two marker types that
     * draw one; the line lies outside the view's own bounds.
     */
    public int tailLength;
    public Paint dashPaint;
    public Paint textPaint;
    public Paint fillPaint, titlePaint;
    public TraceListener listener;
    /**
     * Set by each scroll step and cleared on an unconsumed ACTION_UP; onDraw shows the indicator
     * box only while it is true.
     */
    public boolean dragging = false;
    public boolean dashEnabled;
    public boolean indicatorEnabled;

    /**
     * Raw touch position minus the view's translation at onDown, so that raw position minus this
     * value gives the new translation.
     */
    public float dragStartX, dragStartY;

    /**
     * valueMin/valueMax are the value range and pixelMin/pixelMax the matching parent-coordinate
     * range used for every value–pixel mapping; all four start at 0 until set.
     */
    public float valueMin, valueMax, pixelMin, pixelMax;

    public String indicatorText;

    public Coupling inputCoupling = Coupling.DC;



    /**
     * Base text size: 22 × 2 = 44 with the fixed scale of 1; the indicator uses it whole and the
     * title uses half, 22.
     */
    public static float getTextSizeForRect() {
        final float fontScale = 1;
        return (float) (22.0 * fontScale * 2.0);
    }

    public HtTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HtMarkerView,
                0, 0);

        try {
            // The integer indexes Direction.values(), defaulting to 1; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException here.
            int type = a.getInteger(R.styleable.HtMarkerView_htMarkerType, 1);
            markerType = HtMarkerView.Direction.values()[type];
            markerColor = a.getColor(R.styleable.HtMarkerView_htMarkerColor, 0xffff0000);
            markerRatio = a.getFloat(R.styleable.HtMarkerView_htMarkerRatio, 2.8f);
            markerTitle = a.getString(R.styleable.HtMarkerView_htMarkerTitle);
            // An empty title keeps measureText and drawText in onDraw from getting null.
            if (markerTitle == null) markerTitle = "";
            markerTitleColor = a.getColor(R.styleable.HtMarkerView_htMarkerTitleColor, 0xFFFFFFFF);
            dashEnabled = a.getBoolean(R.styleable.HtMarkerView_htMarkerDashEnabled, false);
            a.getFloat(R.styleable.HtMarkerView_htMarkerTextOffset, 0.0f);
            indicatorEnabled = a.getBoolean(R.styleable.HtMarkerView_htMarkerIndicatorEnabled, false);

        } finally {
            // Recycled in finally so the TypedArray is released even if an attribute read throws.
            a.recycle();
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(markerTitleColor);

        // The detector reports to this view, and double taps need the extra setOnDoubleTapListener
        // call to reach onDoubleTap.
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.rgb(0xff, 0x7d, 0x00));
        // Dashes of 8 pixels on and 5 off, used for the guide line drawn beyond the marker tip.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 5}, 0));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Finds the view's top-left relative to its parent from the two screen locations, which
     * include any current translation, takes its centre, and maps the centre's y or x from the
     * pixel range to the value range. The cast to int drops fractions toward zero; an ordinal
     * other than 0–3 returns -1.
     */
    public int getPosition(){
        int[] locationInWindow = new int[2];
        int[] locationInWindowFather = new int[2];
        getLocationOnScreen(locationInWindow);
        ((View) getParent()).getLocationOnScreen(locationInWindowFather);
        float realX = locationInWindow[0] - locationInWindowFather[0];
        float realY = locationInWindow[1] - locationInWindowFather[1];
        Point topLeft = new Point((int)realX, (int)realY);
        Point middle = new Point(topLeft.x + this.getWidth() / 2, topLeft.y + this.getHeight() / 2);
        float middleX = -1;
        // The first two marker types move vertically, the next two horizontally
        switch (markerType.ordinal()) {
            case 0:
            case 1:
                middleX = ValueFormat.remap(middle.y, pixelMin, pixelMax, valueMin, valueMax);
                break;
            case 2:
            case 3:
                middleX = ValueFormat.remap(middle.x, pixelMin, pixelMax, valueMin, valueMax);
                break;
        }
        return (int)middleX;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tailSize;
        Path path;
        switch (markerType.ordinal()) {
            case 0:
                // Body length along x: for a width of 38 and the default ratio 2.8, 38 / 3.8 × 2.8
                // = 28 px of body and 10 px of tip; the pentagon's tip is at the right edge,
                // mid-height.
                tailSize = (float) this.getWidth() / (1f + markerRatio) * markerRatio;
                fillPaint.setColor(markerColor);
                path = new Path();
                path.moveTo(0f, 0f);
                path.lineTo(0f, (float) this.getHeight());
                path.lineTo(tailSize, (float) this.getHeight());
                path.lineTo((float) this.getWidth(), (float) this.getHeight() / 2f);
                path.lineTo(tailSize, 0f);
                canvas.drawPath(path, fillPaint);
                break;
            case 1:
                tailSize = (float) this.getWidth() / (markerRatio + 1f) * markerRatio;
                fillPaint.setColor(markerColor);
                path = new Path();
                // Mirror of case 0: body on the right, tip at x = 0.
                path.moveTo((float) this.getWidth(), 0f);
                path.lineTo((float) this.getWidth(), (float) this.getHeight());
                path.lineTo((float) this.getWidth() - tailSize, (float) this.getHeight());
                path.lineTo(0f, (float) this.getHeight() / 2f);
                path.lineTo((float) this.getWidth() - tailSize, 0f);
                canvas.drawPath(path, fillPaint);

                // The dash runs from the tip leftward by tailLength, into negative x outside the
                // view.
                if (dashEnabled) {
                    path.reset();
                    path.moveTo(0f, (float) this.getHeight() / 2f);
                    path.lineTo((float) 0 - tailLength, (float) this.getHeight() / 2f);
                    canvas.drawPath(path, dashPaint);
                }
                // The value box is drawn only during a drag and only once indicatorText has been
                // set; it sits left of the tip, 156 px wide and 60 px tall, its bottom 8 px below
                // mid-height.
                if (indicatorEnabled && dragging) {
                    if (indicatorText != null) {
                        textPaint.setColor(0x99000000);
                        RectF rectF = new RectF(-156, (float) this.getHeight() / 2f + 8 - 60, (float) 0, (float) this.getHeight() / 2f + 8);
                        canvas.drawRoundRect(rectF, 8, 8, textPaint);
                        textPaint.setColor(0xFFFFFFFF);
                        Rect intRect = new Rect();
                        rectF.round(intRect);

                        // Center the indicator text inside the rounded box
                        textPaint.setTextSize(getTextSizeForRect() * 1f);
                        RectF textRect = new RectF(intRect);
                        // Text width and height replace right and bottom, then left and top move
                        // by half the spare space; e.g. a 100 px wide text in the 156 px box
                        // starts 28 px in from -156, at -128.
                        textRect.right = textPaint.measureText(indicatorText, 0, indicatorText.length());
                        textRect.bottom = textPaint.descent() - textPaint.ascent();
                        textRect.left += (intRect.width() - textRect.right) / 2.0f;
                        textRect.top += (intRect.height() - textRect.bottom) / 2.0f;
                        float textX;
                        float textY;
                        if (markerType != HtMarkerView.Direction.Up && markerType != HtMarkerView.Direction.Down) {
                            textX = textRect.left + 0f;
                            // Baseline is top minus ascent, since ascent is negative and drawText
                            // places text by its baseline.
                            textY = textRect.top - textPaint.ascent();
                        } else {
                            textX = textRect.left;
                            textY = 0f + (textRect.top - textPaint.ascent());
                        }
                        canvas.drawText(indicatorText, textX, textY, textPaint);
                    }
                }

                break;
            case 2:
                // Same split as case 0 but along the height; the tip points down to the bottom
                // centre.
                tailSize = (float) this.getHeight() / (1f + markerRatio) * markerRatio;
                fillPaint.setColor(markerColor);
                path = new Path();
                path.moveTo(0f, 0f);
                path.lineTo(0f, tailSize);
                path.lineTo((float) this.getWidth() / 2f, (float) this.getHeight());
                path.lineTo((float) this.getWidth(), tailSize);
                path.lineTo((float) this.getWidth(), 0f);
                canvas.drawPath(path, fillPaint);
                break;
            case 3:
                tailSize = (float) this.getHeight() / (1f + markerRatio) * markerRatio;
                fillPaint.setColor(markerColor);
                path = new Path();
                // Tip at the top centre, body along the bottom tailSize pixels.
                path.moveTo(0f, (float) this.getHeight() - tailSize);
                path.lineTo(0f, (float) this.getHeight());
                path.lineTo((float) this.getWidth(), (float) this.getHeight());
                path.lineTo((float) this.getWidth(), (float) this.getHeight() - tailSize);
                path.lineTo((float) this.getWidth() / 2f, 0f);
                canvas.drawPath(path, fillPaint);
                if (dashEnabled) {
                    path.reset();
                    // The dash rises from the tip by tailLength, above the view's top edge.
                    path.moveTo((float) this.getWidth() / 2f, 0f);
                    path.lineTo((float) this.getWidth() / 2f, 0 - tailLength);
                    canvas.drawPath(path, dashPaint);
                }
                break;
        }

        // The title is centred in the canvas the same way the indicator text is centred in its
        // box, at half the base text size.
        Rect drawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        titlePaint.setTextSize(getTextSizeForRect() * 0.5f);
        RectF titleRect = new RectF(drawRect);
        titleRect.right = titlePaint.measureText(markerTitle, 0, markerTitle.length());
        titleRect.bottom = titlePaint.descent() - titlePaint.ascent();
        titleRect.left += (drawRect.width() - titleRect.right)  / 2.0f;
        titleRect.top +=  (drawRect.height() - titleRect.bottom) / 2.0f;

        canvas.drawText(markerTitle, titleRect.left, titleRect.top  - titlePaint.ascent(), titlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; if it consumed the event, the drag-end handling
        // below is skipped for it.
        if(gestureDetector.onTouchEvent(event)){
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // performClick runs on each unconsumed ACTION_UP; drag end is reported only if a
            // scroll set dragging, after which the flag is cleared and invalidate removes the
            // indicator.
            performClick();
            if (dragging) {
                Log.d("HtTraceView", "拖动结束");
                dragging = false;

                if(listener != null) {
                    // The value comes from getPosition, so it is the integer-truncated value at
                    // the marker's centre.
                    float floatPosition = (float) getPosition();
                    listener.onDragFinished(this, floatPosition);
                }
                this.invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setListener(TraceListener listener){
        this.listener = listener;
    }

    public void setMarkerTitle(String title){
        markerTitle = title;
        invalidate();
    }

    public void setValueRange(float min, float max){
        valueMin = min;
        valueMax = max;
    }

    public void setPixelRange(float min, float max){
        pixelMin = min;
        pixelMax = max;
    }

    /**
     * Moves the marker so its centre sits at the pixel for value, using a zero-duration animation
     * so it jumps at once. Values out of range, or equal to the current getPosition result, are
     * ignored.
     */
    public void setPosition(int value){
        float floatValue = (float)value;
        ViewPropertyAnimator position = null;
        float finalMove;
        switch (markerType.ordinal()) {
            case 2:
            case 3:
                if(floatValue > valueMax) return;
                if(floatValue < valueMin) return;
                if(getPosition() == value) return;
                // The mapped pixel is rounded, then half the width is subtracted so the centre,
                // not the left edge, lands on it; animate().x sets the view's x, its left plus
                // translation.
                finalMove = Math.round( ValueFormat.remap(floatValue, valueMin, valueMax, pixelMin, pixelMax) ) - this.getWidth() / 2f;
                position = animate().x(finalMove);
                break;
            case 0:
            case 1:
                // The checks are reversed here: a value is accepted only if valueMax ≤ value ≤
                // valueMin, so vertical ranges run from a larger valueMin down to valueMax.
                if(floatValue > valueMin) return;
                if(floatValue < valueMax) return;
                if(getPosition() == value) return;
                finalMove = Math.round( ValueFormat.remap(floatValue, valueMin, valueMax, pixelMin, pixelMax) ) - this.getHeight() / 2f;
                position = animate().y(finalMove);
                break;
            default:
                return;
        }
        // position is non-null here because every other ordinal returned through default.
        position.setDuration(0).start();
    }

    public Coupling getInputCoupling() {
        return inputCoupling;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
            if(listener != null) {
                listener.onSingleTapped(this);
            }
            return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning true marks the tap's up event as consumed by the detector, so onTouchEvent
        // returns before its drag-end branch.
        return true;
    }
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if(listener != null) {
            listener.onDoubleTapped(this);
        }
        return true;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true is needed for the detector to go on delivering scroll and tap callbacks
        // for this gesture.
        this.dragStartX = event.getRawX() - getTranslationX();
        this.dragStartY = event.getRawY() - getTranslationY();
        return true;
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        Log.d("HtTraceView","onFling: " + event1.toString() + event2.toString());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Log.d("HtTraceView", "长按事件：" + event.toString());
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        dragging = true;
        // Left/Right markers move only vertically and Up/Down only horizontally; the bounds are
        // the translations that put the view's centre at pixelMin and pixelMax, e.g. top 100,
        // height 40, pixels 0–400 give -120 and 280.
        if (markerType == HtMarkerView.Direction.Left || markerType == HtMarkerView.Direction.Right) {
            setTranslationY(ValueFormat.clamp(event2.getRawY() - dragStartY, pixelMin - this.getTop() - this.getHeight() / 2f, pixelMax - this.getTop() - this.getHeight() / 2f));
        }else if(markerType == HtMarkerView.Direction.Down || markerType == HtMarkerView.Direction.Up){
            setTranslationX(ValueFormat.clamp(event2.getRawX() - dragStartX, pixelMin - this.getLeft() - this.getWidth() / 2f, pixelMax - this.getLeft() - this.getWidth() / 2f));
        }

        // The listener is told on every move without a value; getPosition gives the value at the
        // current translation.
        if(listener != null){
            listener.onDragging(this);
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

}
