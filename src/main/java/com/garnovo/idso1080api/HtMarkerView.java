/*
 * Draws a draggable arrow marker pointing right, left, down or up, with a centered title and,
 * optionally, a dashed guide line, a coupling icon or a value bubble. Touches go through a
 * GestureDetectorCompat: onDown records the start, onScroll moves the view by translation along
 * one axis within minBound..maxBound, and the release in onTouchEvent reports the value to the
 * listener. getPosition maps the view center's pixel offset in its parent to the value range, and
 * setPosition does the reverse. Both need setValueRange and setPositionRange called first to give
 * meaningful results.
 */
package com.garnovo.idso1080api;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.display.ValueFormat;
import garnovo.scope.MarkerListener;
import garnovo.scope.ScopeManager;
import com.garnovo.idso1080.R;
import app.core.model.Coupling;

public class HtMarkerView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Set by onScroll and cleared on release in onTouchEvent. A Left marker shows its value bubble
     * only while this is true.
     */
    public boolean dragging = false;

    /**
     * Holds the raw screen coordinates of the press minus the translation at that moment, so
     * onScroll can turn the finger's raw position straight into a new translation.
     */
    public float dragStartX, dragStartY;

    /**
     * 更新时发生的事件监听
     */
    public MarkerListener listener;

    /**
     * Picks the arrow shape in onDraw and the drag axis in onScroll. It also picks the axis that
     * getPosition and setPosition map: y for Right and Left, x for Down and Up.
     */
    public Direction direction;

    /**
     * Its ordinal chooses which icon onDraw draws when drawCoupling is on for a Right marker.
     */
    public Coupling inputCoupling = Coupling.DC;
    /**
     * 标记的文字内容
     */
    public String title;

    /**
     * Left edge of the centered title from the last onDraw. The coupling icons are sized to fit
     * the space to its left.
     */
    public float titleLeft;

    /**
     * 放在屏幕上的文字
     */
    public String indicatorText;

    /**
     * 文字的画笔
     */
    public Paint titlePaint;
    /**
     * Used both for the translucent bubble background and for the white indicator text, so its
     * color is reset before each use.
     */
    public Paint textPaint;

    /**
     * 画耦合方式图标的画笔
     */
    public Paint strokePaint;

    /**
     * 填充的画笔
     */
    public Paint fillPaint;

    /**
     * 绘制虚线的画笔
     */
    public Paint dashPaint;

    /**
     * 标记应该绘制的颜色
     */
    public int markerColor;

    /**
     * 反应触点宽度和高度的变量
     */
    public float arrowRatio;

    /**
     * 虚线长度
     */
    public int dashLength;

    /**
     * 开关-是否绘制耦合方式
     */
    public boolean drawCoupling;
    /**
     * 开关-是否绘制虚线
     */
    public boolean dashEnabled;

    /**
     * 定义支持的值边界
     */
    public float minValue, maxValue;

    /**
     * 定义UI中的边界
     */
    public float minBound, maxBound;
    /**
     * 是否启用文字显示相对的值示数
     */
    public boolean indicatorEnabled;
    /**
     * 手势支持
     */
    public GestureDetectorCompat gestureHelper;

    /**
     * Reads the marker attributes from the layout, then creates the paints and the gesture
     * detector. dashLength is not read here and stays 0 until setDashLength is called.
     */
    public HtMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 第三个参数 defStyle 用于定义 如果指定标记没有被设置或xml中无法找到该样式,及没有在布局中为控件显式指定属性或主题,也找不到对应的属性值编号
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
            R.styleable.HtMarkerView, 0, 0);
        int titleColor;
        try {
            // The integer is used as an index into Direction's declared order. The default 1
            // selects Left, and any value outside 0 to 3 throws.
            int markerType = styledAttributes.getInteger(R.styleable.HtMarkerView_htMarkerType, 1);
            direction = Direction.values()[markerType];
            markerColor = styledAttributes.getColor(R.styleable.HtMarkerView_htMarkerColor, 0xffff0000);
            // A ratio of 2.8 makes the arrow body 2.8 times as long as its tip; see onDraw.
            arrowRatio = styledAttributes.getFloat(R.styleable.HtMarkerView_htMarkerRatio, 2.8f);
            title = styledAttributes.getString(R.styleable.HtMarkerView_htMarkerTitle);

            // 文字颜色默认设置为白色
            titleColor = styledAttributes.getColor(R.styleable.HtMarkerView_htMarkerTitleColor, 0xffffffff);

            drawCoupling = styledAttributes.getBoolean(R.styleable.HtMarkerView_htDrawCoupling, false);
            dashEnabled = styledAttributes.getBoolean(R.styleable.HtMarkerView_htMarkerDashEnabled, false);
            styledAttributes.getFloat(R.styleable.HtMarkerView_htMarkerTextOffset, 0);

            indicatorEnabled = styledAttributes.getBoolean(R.styleable.HtMarkerView_htMarkerIndicatorEnabled, false);
        } finally {
            // Recycling in finally returns the TypedArray even when a lookup throws, for example
            // on an out-of-range marker type.
            styledAttributes.recycle();
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // textsize应该是由对应视图控件的大小决定的
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(titleColor);

        strokePaint = new Paint();
        // The coupling icon strokes use the same color as the title.
        strokePaint.setColor(titleColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);


        // The view itself receives both the plain gesture callbacks and the double-tap callbacks.
        gestureHelper = new GestureDetectorCompat(getContext(), this);
        gestureHelper.setOnDoubleTapListener(this);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.rgb(255,125,0));
        // Gives 8 px dashes with 5 px gaps, starting at phase 0.
        PathEffect pathEffect = new DashPathEffect(new float[]{8,5},0);
        dashPaint.setPathEffect(pathEffect);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

    }

    /**
     * @return Float 代表用户自定义标尺上的测量结果, -1代表值无效
     */
    public float getPosition() {
        // Takes screen locations of both this view and its parent, so their difference is the
        // view's place inside the parent including any drag translation.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        View parent = (View) getParent();

        int[] parentLoc = new int[2];
        parent.getLocationOnScreen(parentLoc);

        Point offsets = new Point((int) (location[0] - parentLoc[0]), (int) (location[1] - parentLoc[1]));

        // The center is what gets mapped. A 40 px high Right marker at parent offset y 100 reports
        // the value for pixel 120.
        Point view = new Point(offsets.x + getWidth() / 2, offsets.y + getHeight() / 2);


        switch (direction) {
            case Right:
            case Left: {
                int scaledY = view.y;
                float value = ValueFormat.remap(scaledY, minBound, maxBound, minValue, maxValue);
                return value;
            }
            case Down: {
                int scaledX = view.x;
                float value = ValueFormat.remap(scaledX, minBound, maxBound, minValue, maxValue);
                // Unlike the other directions, reading a Down marker also pushes the value into
                // ScopeManager.setTimeScale. So even the read done on release in onTouchEvent
                // changes the time scale.
                ScopeManager.setTimeScale(value);
                return value;
            }
            case Up: {
                int scaledX = view.x;
                float value = ValueFormat.remap(scaledX, minBound, maxBound, minValue, maxValue);
                return value;
            }
        }
        return -1f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width,scaledWidth, height, scaledHeight;

        switch (direction) {
            case Right: {
                width = getWidth();
                // Splits the width into body and tip in the ratio arrowRatio:1. With width 38 and
                // ratio 2.8 the body is 38 / 3.8 * 2.8 = 28 px and the tip is 10 px.
                scaledWidth = width / (arrowRatio + 1) * arrowRatio;
                fillPaint.setColor(markerColor);
                Path path = new Path();
                path.moveTo(0, 0); // 水平坐标位移 与 垂直坐标位移
                path.lineTo(0, getHeight());
                path.lineTo(scaledWidth, getHeight());
                path.lineTo(getWidth(), getHeight() / 2f);
                path.lineTo(scaledWidth, 0);
                canvas.drawPath(path, fillPaint);

                if (dashEnabled) {
                    path.reset();
                    float Yb = getHeight() / 2f;
                    path.moveTo(0, Yb);
                    // The guide starts at the left edge at mid-height and runs dashLength px past
                    // the right edge, outside the view's own bounds.
                    path.lineTo(getWidth() + dashLength, Yb);
                    canvas.drawPath(path, dashPaint);
                }
                break;
            }
            case Down: {
                height = getHeight();
                // Splits the height the same way; the tip points down from the bottom center.
                scaledHeight = height / (arrowRatio + 1) * arrowRatio;
                fillPaint.setColor(markerColor);
                Path arrowPath = new Path();
                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(0, scaledHeight);
                arrowPath.lineTo(getWidth() / 2f, getHeight());
                arrowPath.lineTo(getWidth(), scaledHeight);
                arrowPath.lineTo(getWidth(), 0);
                canvas.drawPath(arrowPath, fillPaint);
                break;
            }
            case Left: {
                width = getWidth();
                scaledWidth = width / (arrowRatio + 1) * arrowRatio;
                fillPaint.setColor(markerColor);
                Path path = new Path();

                path.moveTo(getWidth(), 0);
                path.lineTo(getWidth(), getHeight());
                path.lineTo(getWidth() - scaledWidth, getHeight());
                path.lineTo(0, getHeight() / 2f);
                path.lineTo(getWidth() - scaledWidth, 0);
                canvas.drawPath(path, fillPaint);

                if (dashEnabled) {
                    path.reset();
                    path.moveTo(0, getHeight() / 2f);
                    // Runs from x 0 to x 3 - dashLength, so it extends to the left outside the
                    // view. With dashLength 50 it spans x 0 to -47.
                    path.lineTo(3 - dashLength, getHeight() / 2f);
                    canvas.drawPath(path, dashPaint);
                }
                // The bubble appears only while dragging, and only after setIndicatorText has
                // supplied text.
                if (indicatorEnabled && dragging && indicatorText != null) {
                    textPaint.setColor(0x99000000); // 修改画笔的颜色
                    float y = getHeight() / 2f  + 8;
                    float height1 = 60;
                    // A 156 by 60 px box lying entirely left of the view at negative x, with its
                    // bottom 8 px below the vertical center.
                    RectF rect = new RectF(-156f, y - height1, 0, y);
                    canvas.drawRoundRect(rect, 8, 8, textPaint);
                    textPaint.setColor(0xffffffff);
                    Rect bounds = new Rect();
                    rect.round(bounds);
                    float textSize = 1f * fitTextSize(textPaint, bounds, indicatorText);
                    textPaint.setTextSize(textSize);
                    RectF textBounds = new RectF(bounds);
                    textBounds.right = textPaint.measureText(indicatorText, 0, indicatorText.length());
                    textBounds.bottom = textPaint.descent() - textPaint.ascent();
                    // Centers the measured text in the box: half of the box width minus the text
                    // width, plus the box's left of -156, so the text also stays at negative x.
                    textBounds.left = (bounds.width() - textBounds.right) / 2f + textBounds.left;
                    textBounds.top = (bounds.height() - textBounds.bottom) / 2f + textBounds.top;
                    float mtextLeft;
                    float mtextTop;
                    if (direction != Direction.Up && direction != Direction.Down) {
                        mtextLeft = 0;
                        mtextLeft += textBounds.left;
                        mtextTop = 0;
                        mtextTop += textBounds.top;
                    } else {
                        mtextLeft = textBounds.left + 0;
                        mtextTop = 0;
                        mtextTop += textBounds.top;
                    }
                    // drawText takes a baseline, and ascent is negative, so subtracting it moves
                    // from the top of the text box down to the baseline.
                    mtextTop -= textPaint.ascent();
                    canvas.drawText(indicatorText, mtextLeft, mtextTop, textPaint);
                }
                break;
            }
            case Up: {
                height = getHeight();
                scaledHeight = height / (arrowRatio + 1) * arrowRatio;
                fillPaint.setColor(markerColor);
                Path arrow = new Path();
                arrow.moveTo(0, getHeight() - scaledHeight);
                arrow.lineTo(0, getHeight());
                arrow.lineTo(getWidth(), getHeight());
                arrow.lineTo(getWidth(), getHeight() - scaledHeight);
                arrow.lineTo(getWidth() / 2f, 0);
                canvas.drawPath(arrow, fillPaint);

                if (dashEnabled) {
                    arrow.reset();
                    arrow.moveTo(getWidth() / 2f, 0);
                    int len = 0;
                    len -= dashLength;
                    arrow.lineTo(getWidth() / 2f, len);
                    canvas.drawPath(arrow, dashPaint);
                }
                break;
            }
        }
        Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // The title is centered over the whole canvas at half the size that would just fill it.
        titlePaint.setTextSize(fitTextSize(titlePaint, bounds, title) * 0.5f);

        RectF textBounds = new RectF(bounds);
        textBounds.right = titlePaint.measureText(title, 0, title.length());
        textBounds.bottom = titlePaint.descent() - titlePaint.ascent();
        textBounds.left = (bounds.width() - textBounds.right) / 2f + textBounds.left;
        textBounds.top = (bounds.height() - textBounds.bottom) / 2f + textBounds.top;

        canvas.drawText(title, textBounds.left, textBounds.top - titlePaint.ascent(), titlePaint);

        // Saved so the coupling icon below can size itself to the room left of the title.
        titleLeft = textBounds.left;

        // Icons are drawn only on Right markers. Each fits into titleLeft - 10 px starting at x 5,
        // leaving 5 px on each side.
        if (drawCoupling && direction == Direction.Right) {
            int ordinal = inputCoupling.ordinal();
            switch (ordinal) {
                case 0: {
                    // The integer division happens before widening to float, so an odd canvas
                    // height such as 31 gives cy 15.
                    float cy = canvas.getHeight() / 2;
                    float spaceForCoupling = titleLeft - 10; // 左边空出5,右边空出5
                    // Two quadratic arcs each span two quarters of the space. With titleLeft 50
                    // the space is 40 and cl is 10, so one arc runs x 5 to 25 and the other 25 to
                    // 45. Their control points sit a quarter of the canvas height above and below
                    // the center line.
                    float cl = spaceForCoupling / 4;

                    float cr = canvas.getHeight() / 4;
                    Path path = new Path();
                    float offset = 5;
                    path.moveTo(offset, cy);
                    path.quadTo(offset + cl, cy - cr, offset + cl * 2, cy);
                    path.moveTo(offset + cl * 2, cy);
                    path.quadTo(offset + cl * 3, cy + cr, offset + cl * 4, cy);
                    canvas.drawPath(path, strokePaint);
                    break;
                }
                case 1: {
                    float blocksLength = titleLeft - 10;
                    float cy = canvas.getHeight() / 2;
                    float perChunkLength = blocksLength / 5;

                    // distance also works out to a fifth of the length, so three dashes and two
                    // gaps of equal size fill it. For length 40 the dashes sit at x 5-13, 21-29
                    // and 37-45.
                    float distance = (blocksLength - 3 * perChunkLength) / 2;
                    float preLen = 5f;
                    float lineY = cy + 5;
                    for (int i = 0; i < 3; i++) {
                        canvas.drawLine(preLen, lineY, preLen + perChunkLength, lineY, strokePaint);
                        preLen += perChunkLength + distance;
                    }

                    canvas.drawLine(5f, cy - 5f, preLen - distance, cy - 5f, strokePaint);

                    break;
                }
                case 2: {
                    float cy = canvas.getHeight() / 2;
                    float spaceForCoupling = titleLeft - 10;
                    // 三条居中且逐渐变短的横线
                    float centerX = spaceForCoupling / 2 + 5;

                    // The top line spans the full space, the middle one two thirds and the bottom
                    // one a third. Each is centered on centerX, with 7 px between lines.
                    float lineSpace = 7;
                    float topY = cy - lineSpace;
                    canvas.drawLine(5f, topY, spaceForCoupling + 5, topY, strokePaint);
                    float cl = spaceForCoupling / 3;

                    float middleWidth = cl * 2;
                    float middleLeft = centerX - middleWidth / 2;
                    canvas.drawLine(middleLeft, cy, middleLeft + middleWidth, cy, strokePaint);

                    float bottomWidth = cl * 1;
                    float bottomLeft = centerX - bottomWidth / 2;
                    float bottomY = cy + lineSpace;
                    canvas.drawLine(bottomLeft, bottomY, bottomLeft + bottomWidth, bottomY, strokePaint);
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the detector consumes the event, the release code below is skipped. The up event
        // that ends a drag is not consumed, because onFling and onDoubleTapEvent return false, so
        // a drag end does reach it.
        if (gestureHelper.onTouchEvent(ev)) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            performClick();


            if (dragging) {
                // 拖动结束
                Log.d("HtMarkerView", "拖动结束");

                // Cleared before the redraw requested below, so the value bubble disappears.
                dragging = false;
                if (listener != null) {
                    // For a Down marker this read also sets the time scale.
                    float value = getPosition();
                    listener.onMarkerReleased(this, value);
                }
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Measures the text at 48 px and scales that size linearly to the box, keeping the smaller of
     * the width fit and the height fit. For a 100x40 box and text measuring 200x30 at 48 px, the
     * fits are 24 and 64, so 24 is returned. The paint is left at 48, so callers must apply the
     * returned size themselves.
     */
    public static float fitTextSize(Paint textPaint, Rect bounds, String text)
    {
        /**
         * 文字大小确保能填满整个边界
        */

        float originTextSize = 48;
        float size;
        textPaint.setTextSize(originTextSize);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text,0,text.length(),textBounds);

        float wSize = bounds.width() * originTextSize / textBounds.width();
        float hSize = bounds.height() * originTextSize / textBounds.height();

        size = Math.min(wSize, hSize);

        return size;
    }

    /**
     * The ends passed to ValueFormat.remap paired with minBound and maxBound respectively, in both
     * getPosition and setPosition.
     */
    public void setValueRange(float min, float max) {
        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * The pixel range in parent coordinates that the marker center may take. onScroll limits drags
     * to it, and the Down branch of setPosition clamps to it.
     */
    public void setPositionRange(float min, float max) {
        this.minBound = min;
        this.maxBound = max;
    }

    public Coupling getInputCoupling() {
        return inputCoupling;
    }

    /**
     * 用户单击并且未被识别为双击后发生的事件
     * @param e 启动单击行为的事件
     * @return 事件是否被使用
     * */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires only after the double-tap timeout passes without a second tap, so a double tap
        // sends onMarkerDoubleTap with no onMarkerTap before it.
        if (listener != null) {
            listener.onMarkerTap(this);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // 双击事件
        if (listener != null) {
            listener.onMarkerDoubleTap(this);
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // 双击事件发生
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // With translationY 20 and a press at raw y 300, dragStartY is 280. Moving the finger to
        // raw y 330 then gives onScroll a translation of 50, keeping the grab point under the
        // finger.
        dragStartX = e.getRawX() - getTranslationX();
        dragStartY = e.getRawY() - getTranslationY();
        // Returning true makes onTouchEvent return true for the down event, which keeps the
        // following move and up events coming to this view.
        return true; // 事件被消耗
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //手指不移动并且未抬起时出现该事件
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 用户抬起手指(并且在响应onDown事件后未再响应onScroll与onShowPress事件)就会发生的事件
        return true;
    }

    /**
     * 手指在屏幕上滚动的时候就会一同发生的事件
     * @param e1 这个手势所处理的起始事件
     * @param e2 这个手势响应的结束事件
     * @param distanceX 在x轴上需要滚动的距离
     * @param distanceY 在y轴上需要滚动的距离
     * @return 事件是否被消耗
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        dragging = true;
        if (direction == Direction.Left || direction == Direction.Right) {
            float previousY = dragStartY;
            float fingerY = e2.getRawY();
            float distance = fingerY - previousY;
            // The limits are the translations that put the center exactly on minBound and
            // maxBound. With top 100, height 40 and bounds 0..400, the translation stays between
            // -120 and 280.
            setTranslationY(ValueFormat.clamp(distance, minBound - getTop() - getHeight() / 2f, maxBound - getTop() - getHeight() / 2f));
        } else if (direction == Direction.Down || direction == Direction.Up) {
            float previousX = dragStartX;
            float fingerX = e2.getRawX();
            float distance = fingerX - previousX;

            setTranslationX(ValueFormat.clamp(distance, minBound - getLeft() - getWidth() / 2f, maxBound - getLeft() - getWidth() / 2f));
        }

        if (listener != null) {
            listener.onMarkerDragged(this);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(HtMarkerView.class.getSimpleName(), "长按事件："+e.toString());

    }

    /**
     * 手指快速滑动后离开屏幕时产生的事件
     * @param e1 这个手势处理过的起始事件
     * @param e2 这个手势响应过的结束事件
     * @param velocityX 用户在x轴上推动手指的速度, 取值是每秒多少像素
     * @param velocityY 用户在y轴上推动手指的速度, 取值是每秒多少像素
     * @return 事件是否被消耗
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("HtMarkerView", String.format("onFling: %s%s", e1.toString(), e2.toString()));
        // Returning false lets the up event of a fast drag fall through to the release handling in
        // onTouchEvent.
        return false;
    }

    @Override
    public boolean performClick(){
        return super.performClick();
    }

    public void setDashLength(int dashLength) {
        this.dashLength = dashLength;
    }

    public void setIndicatorText(String text) {
        this.indicatorText = text;
        invalidate();
    }

    public void setInputCoupling(Coupling inputCoupling) {
        this.inputCoupling = inputCoupling;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
        invalidate();
    }

    /**
     * Moves the marker so its center sits on the pixel for value, as the inverse of getPosition.
     * The zero-duration animation applies the move at once.
     */
    public void setPosition(float value) {
        switch (direction) {
            case Right:
            case Left:
            {
                // A Left or Right marker accepts a value only when maxValue <= value <= minValue,
                // so its value range is expected in descending order; Up takes either order.
                if (value > minValue) {
                    return;
                }
                if (value < maxValue) {
                    return;
                }
                // A value that already matches the current reading leaves the view untouched.
                if (getPosition() == value) {
                    return;
                }
                float remap = ValueFormat.remap(value, minValue, maxValue, minBound, maxBound);
                int round = Math.round(remap);
                // animate().y places the top edge, so half the height is subtracted to put the
                // center on the mapped pixel.
                float scaleY = round - getHeight() / 2f;
                animate().y(scaleY)
                        .setDuration(0)
                        .start();
                break;
            }
            case Down:
            {
                // Down does no range check on the value. Instead the rounded pixel is pinned to
                // maxBound or minBound, so an out-of-range value parks the marker at that end.
                float remap = ValueFormat.remap(value, minValue, maxValue, minBound, maxBound);
                float round = Math.round(remap);
                if (round > maxBound) {
                    round = maxBound;
                } else if (round < minBound) {
                    round = minBound;
                }
                float scaledX = round - getWidth() / 2f;
                animate().x(scaledX)
                        .setDuration(0).start();
                break;
            }
            case Up: {
                // Accepts values inside the range whichever of minValue and maxValue is larger.
                if (value > Math.max(minValue, maxValue)) {
                    return;
                }
                if (value < Math.min(minValue, maxValue)) {
                    return;
                }
                if (getPosition() == value) {
                    return;
                }
                float remap = ValueFormat.remap(value, minValue, maxValue, minBound, maxBound);
                int round = Math.round(remap);
                float scaledX = round - getWidth() / 2f;
                animate().x(scaledX)
                        .setDuration(0).start();
                break;
            }
        }

    }

    /**
     * The declared order matters, because the htMarkerType attribute indexes this enum by
     * position.
     */
    public enum Direction {
        Right,
        Left,
        Down,
        Up
    }

}
