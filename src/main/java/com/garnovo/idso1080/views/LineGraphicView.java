/*
 * Plots a list of sample values over a fixed grid of 8 horizontal divisions and 12 columns,
 * joining them either with straight lines or with one quadratic curve per pair of points. For the
 * channels Arb1 to Arb4, touches edit the samples in place: each move sets the sample under the
 * finger from the touch height and fills any skipped samples by linear interpolation. On release,
 * the samples become a 512-float wave that is sent to the device through the listener's activity.
 * setData must supply the values before drawing or touching, and onSizeChanged fixes the geometry
 * only once.
 */
package com.garnovo.idso1080.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.store.ChannelConfig;
import app.display.LineGraphicListener;

import java.util.ArrayList;

public class LineGraphicView extends View {

    public enum DrawMode {
        Line,
        Curve
    };

    // 绘制模式（曲线、连线）
    public DrawMode mode = DrawMode.Curve;

    public Context context;
    public ArrayList<Double> xValues;
    public ArrayList<Double> values;
    public Paint paint;
    /**
     * Rebuilt from values on every draw by getPoints, so the array that setData allocates is only
     * a placeholder.
     */
    public Point[] points;
    public int viewHeight;
    public int viewWidth;

    // 图表实际有效的填画高度
    public int graphHeight = 0;
    /**
     * Geometry is captured only on the first onSizeChanged, so later resizes keep the first width,
     * height and graphHeight.
     */
    public boolean needsSizing = true;
    /**
     * Value shown at the top grid line; both the y mapping and the touch editing divide
     * graphHeight by it.
     */
    public int totalValue = 8;
    public int pjValue = 1;
    public int graphLeft;
    public int marginTop = 0;
    public int marginBottom = 40;
    // 保存X轴坐标
    public ArrayList<Integer> pixelX = new ArrayList<>();

    public ActionUpListener listener = null;

    public DisplayMetrics displayMetrics;

    /**
     * Computed once when the object is built, from the initial 8 and 1, so it is 8; setTotalvalue
     * and setPjvalue do not update it.
     */
    public int divisions = totalValue / pjValue;

    /**
     * Channel name from setData; touch editing and upload run only when it is Arb1, Arb2, Arb3 or
     * Arb4.
     */
    public String waveType = "";

    /**
     * x of the previous touch event, used only to tell the drag direction on each move.
     */
    public double lastTouchX = 0;
    public boolean draggingRight = true;
    /**
     * Sample indices touched by the previous and the current event; the gap between them is filled
     * by interpolation.
     */
    public int prevIndex = 0;
    public int curIndex = 0;

    public LineGraphicView(Context context) {
        this(context,null);
    }

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.context.getResources();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        displayMetrics = new DisplayMetrics();
        // Screen metrics from the default display; only their density is used, for graphLeft.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
    }

    public void setActionUpListener(ActionUpListener listener) {
        this.listener = listener;
    }

    public void setMarginb(int mb){
        marginBottom = mb;
    }
    public void setMargint(int mt){
        marginTop = mt;
    }

    public void setBheight(int bh){
        graphHeight = bh;
    }

    public void setTotalvalue(int tv){
        totalValue = tv;
    }

    public void setPjvalue(int pv){
        pjValue = pv;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e("click", "changed:" + changed + "left:" + left + "top:" + top + "right:" + right + "bottom:" + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (needsSizing) {
            this.viewHeight = this.getHeight();
            this.viewWidth = this.getWidth();

            // A height set through setBheight before the first sizing is kept; only 0 is replaced
            // by the view height minus marginBottom.
            if (graphHeight == 0)
                graphHeight = (viewHeight - marginBottom);

            // 30 dp rounded to pixels: at density 2.0, 60.5 truncates to 60.
            this.graphLeft = (int)(30 * displayMetrics.density + 0.5f);

            needsSizing = false;
        }
    }

    public void setData(ArrayList<Double> yValues,
                        ArrayList<Double> xValues,
                        DrawMode mode,
                        String channel) {
        if (pixelX != null)
            pixelX.clear();
        this.mode = mode;
        this.xValues = xValues;
        this.values = yValues;
        this.points = new Point[yValues.size()];
        waveType = channel;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        points = getPoints();
        // 横向绘制坐标横线
        for (int i = 0; i <= divisions; i++){
            // With 8 divisions these are the bottom, middle and top lines.
            if (i == 0 || i == 4 || i == 8)
                paint.setColor(Color.WHITE);
            else
                paint.setColor(Color.parseColor("#30FFFFFF"));

            // Integer step: graphHeight 400 and 8 divisions give 50 px, so line i sits at 400 -
            // 50*i + marginTop. The plot ends after 12 of 13 equal columns: viewWidth 1060 and
            // graphLeft 60 give 1000/13 = 76 and a right edge at 60 + 912 = 972.
            canvas.drawLine(graphLeft,
                    graphHeight - (graphHeight / divisions) * i + marginTop,
                    graphLeft + (viewWidth - graphLeft) / 13 * 12,
                    graphHeight - (graphHeight / divisions) * i + marginTop, paint);
        }

        // 纵向绘制坐标表示线
        for (int x = 0; x <= 12; x++) {
            // Left edge, centre and right edge of the 12-column plot.
            if (x == 0 || x == 6 || x == 12)
                paint.setColor(Color.WHITE);
            else
                paint.setColor(Color.parseColor("#30FFFFFF"));
            canvas.drawLine(graphLeft + (viewWidth - graphLeft) / 13 * x ,
                    graphHeight - (graphHeight / divisions) * 8 + marginTop,
                    graphLeft + (viewWidth - graphLeft) / 13 * x ,
                    graphHeight + marginTop, paint);
        }

        // Resets the paint after the grid colours so the trace is always green and stroked.
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        // Segment i runs from point i to point i+1, with its control point at their mid x and the
        // next point's y on even segments or the current point's y on odd ones. From (0,100) to
        // (10,50) with i even, the control point is (5,50).
        if (mode == DrawMode.Curve) {
            //遍历每两个点, 取中点, 参考贝塞尔曲线绘制.
            Point point = new Point();
            Point nextPoint = new Point();
            // With fewer than two points neither loop runs, and only the grid is drawn.
            for (int i = 0; i < points.length - 1; i++) {
                point = points[i];
                nextPoint = points[i + 1];
                int endValue = (point.x + nextPoint.x) / 2;
                Point p3 = new Point();
                Point p4 = new Point();
                p3.y = point.y;
                p3.x = endValue;
                p4.y = nextPoint.y;
                p4.x = endValue;
                Path path = new Path();
                path.moveTo(point.x, point.y);
                if (i % 2 == 0)
                    path.quadTo(p4.x, p4.y, nextPoint.x, nextPoint.y);
                else
                    path.quadTo(p3.x, p3.y, nextPoint.x, nextPoint.y);
                canvas.drawPath(path, paint);
            }
        } else {
            Point point = new Point();
            Point nextPoint = new Point();
            for (int i = 0; i < points.length - 1; i++) {
                point = points[i];
                nextPoint = points[i + 1];
                canvas.drawLine(point.x, point.y, nextPoint.x,
                        nextPoint.y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                if (waveType.equals("Arb1") ||
                        waveType.equals("Arb2") || waveType.equals("Arb3") ||
                        waveType.equals("Arb4")){
                    Log.i("click", "onTouchEvent action:ACTION_DOWN");
                    lastTouchX = event.getX();
                    // Right edge of the plot, the same expression the grid uses.
                    int maxX = graphLeft + (viewWidth - graphLeft) / 13 * 12;
                    // Maps the touch x to one of 512 buckets measured from x = 0, not from
                    // graphLeft. With maxX = 1000, x = 100 falls in bucket 51, because 99 < 100 <=
                    // 101. A touch outside them starts at the nearer end bucket.
                    curIndex = (int) event.getX() > maxX ? 511 : 0;
                    // Both indices start at the touched sample, so the first move interpolates
                    // from here.
                    prevIndex = curIndex;
                    for (int i = 0; i < values.size(); i++) {
                        if ((int)event.getX() > (i * maxX / 512) &&
                                (int)event.getX() <= ((i + 1) * maxX / 512)) {
                            curIndex = i;
                            prevIndex = i;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (waveType.equals("Arb1") ||
                        waveType.equals("Arb2") || waveType.equals("Arb3") ||
                        waveType.equals("Arb4")){
                    // maxY is the pixel y of the top grid line, which holds the largest value;
                    // minY is the bottom line.
                    int maxY = graphHeight - (graphHeight / divisions) * 8 + marginTop;
                    int minY = graphHeight + marginTop;
                    int maxX = graphLeft + (viewWidth - graphLeft) / 13 * 12;
                    // 向右滑动
                    if (lastTouchX < event.getX()) {
                        Log.i("click", "向右滑动");
                        draggingRight = true;
                    } else {
                        draggingRight = false;
                        Log.i("click", "向左滑动");
                    }
                    lastTouchX = event.getX();
                    int minX = 0;
                    // 触点高度限制在绘图区域上下边界之间
                    double offset;
                    // Offset is the clamped height of the touch above the bottom line. With
                    // graphHeight 400 and marginTop 0, a touch at y 100 gives 300, stored as 300 /
                    // (400/8) = 6; below the bottom it gives 0, above the top it gives 400.
                    if (minY < event.getY())
                        offset = graphHeight + marginTop - minY;
                    else if (!(maxY > event.getY()))
                        offset = graphHeight + marginTop - event.getY();
                    else
                        offset = graphHeight + marginTop - maxY;
                    //最左侧坐标值
                    if (minX >= event.getX())
                        this.values.set(0, offset / (graphHeight / totalValue));
                    //最右侧坐标值
                    if (maxX <= event.getX())
                        this.values.set(511, offset / (graphHeight / totalValue));
                    if (event.getX() > minX && event.getX() < maxX) {
                        for (int i = 0; i < this.values.size(); i++) {
                            if ((int)event.getX() > (i * maxX / 512) && (int)event.getX() <= ((i + 1) * maxX / 512)) {
                                // Inverse of the y mapping in getPoints: the result runs from 0
                                // at the bottom to about totalValue at the top.
                                this.values.set(i, offset / (graphHeight / totalValue));
                                curIndex = i;
                            }
                        }
                    }

                    // Fills samples the finger skipped between two events. Dragging right from
                    // index 10 (value 2) to 14 (value 6), indices 10 to 13 become 2, 3, 4, 5 and
                    // 14 keeps 6; dragging left fills from curIndex up to prevIndex - 1 the same
                    // way.
                    if (curIndex != prevIndex) {
                        if (draggingRight) {
                            for (int i = 0; i < (curIndex -prevIndex); i++) {
                               this.values.set(prevIndex + i, (double)(this.values.get(prevIndex)+ i * (this.values.get(curIndex) - this.values.get(prevIndex)) / (curIndex -prevIndex)) );
                            }
                        } else {
                            for (int i = 0; i < (prevIndex - curIndex); i++) {
                                this.values.set(curIndex + i, (double)(this.values.get(curIndex)+ i * (this.values.get(prevIndex) - this.values.get(curIndex)) / (prevIndex - curIndex)) );
                            }
                        }
                    }
                    prevIndex = curIndex;
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (waveType.equals("Arb1") ||
                        waveType.equals("Arb2") || waveType.equals("Arb3") ||
                        waveType.equals("Arb4")){
                    // wave has 512 slots, so more than 512 values would overflow it.
                    float[] wave = new float[512];
                    for (int i = 0; i < this.values.size(); i++) {
                        // Maps the 0 to 8 range to -1 to 1: value 6 becomes (6-4)/4 = 0.5.
                        wave[i] = (float)((this.values.get(i)-4)/4);
                    }

                    int type;

                    // Arb1 to Arb4 select wave slots 0 to 3.
                    if (waveType.equals("Arb1")) {
                        type = 0;
                    } else if (waveType.equals("Arb2")) {
                        type = 1;
                    } else if (waveType.equals("Arb3")) {
                        type = 2;
                    } else if (waveType.equals("Arb4")) {
                        type = 3;
                    } else {
                        type = 1;
                    }

                    // The listener given to setActionUpListener must be a LineGraphicListener with
                    // its activity set, or this line throws.
                    LineGraphicListener upListener = (LineGraphicListener) listener;
                    ((ChannelConfig) upListener.activity.controller.device).setArbWave(wave, type);
                    // The activity keeps the same array that was sent to the device.
                    upListener.activity.arbData = wave;
                    Log.i("click", "onTouchEvent action:ACTION_UP");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i("click", "onTouchEvent action:ACTION_CANCEL");
                break;
            default:
                break;
        }

        // Consuming every event, even on other channels, keeps the move and up events of the
        // gesture coming to this view.
        return true;
    }

    /**
     * Declares no methods; ACTION_UP casts the registered listener to LineGraphicListener to reach
     * the activity.
     */
    public interface ActionUpListener {
    }

    /**
     *   获取点( x , y )
    * */
    private Point[] getPoints() {
        // 获取点的个数
        int size = values != null ? values.size() : 0;

        // With values null or empty the array is empty and onDraw draws only the grid.
        Point[] points = new Point[size];
        // 获取x坐标
        pixelX.clear();
        for (int i = 0; i < size; i++) {
            // x values count grid columns: with a column width of 76 and graphLeft 60, x 6 lands
            // at 516, and xValues needs at least as many entries as values.
            pixelX.add((int) (graphLeft + xValues.get(i) * ((viewWidth - graphLeft) / 13)));
        }

        for (int i = 0; i < size; i++) {
            // y = 有效高度 - 值 * (有效高度 / 总刻度) + 上边距
            points[i] = new Point(pixelX.get(i),
                    (int) (graphHeight - values.get(i) * (graphHeight / totalValue)) + marginTop);
        }

        return points;
    }
}
