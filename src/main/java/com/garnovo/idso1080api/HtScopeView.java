/*
 * Draws a two-channel oscilloscope display on a Canvas and turns touch gestures into listener
 * callbacks. Styled attributes set colours, divisions, offsets and the sample range in the
 * constructor. onSizeChanged then fills the shared grid geometry and pixelsPerUnit, which every
 * later y mapping depends on, so a size change has to happen before meaningful drawing. onDraw
 * paints the grid, then, while a device is attached, an optional selection band, the channel
 * traces, and the reference, math and FFT traces. When enabled, it also draws measurement labels
 * and the cursor, reading buffers from the ChannelController in viewPort and static state in
 * ScopeManager. Pinches toggle hold or run, horizontal drags move the visible sample window, and
 * taps select a channel band.
 */
package com.garnovo.idso1080api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.common.util.math.MathUtil;
import garnovo.scope.Channel;
import app.scope.core.Grid;
import garnovo.scope.MathChannel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeViewListener;
import garnovo.scope.ScopeManager;
import com.garnovo.idso1080.R;
import garnovo.scope.ChannelController;
import scope.format.ScaleMath;
import app.core.model.DisplayMode;
import app.core.model.MathOperator;
import app.core.model.Measurement;
import app.core.model.TimeBase;

import java.util.List;
import java.util.Locale;

/**
 * A two-channel scope view. It draws the grid, the channel traces, the reference, math and FFT
 * traces, auto-measure labels and the trigger cursor. Pinches and drags are turned into
 * ScopeViewListener callbacks.
 */
public class HtScopeView extends View implements ChannelController.ScopeDisplay, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Holds one stroke paint per channel, indexed like viewPort.traces; the selection band briefly
     * switches it to a translucent fill and then restores it.
     */
    public Paint[] channelPaints;
    public Path[] channelPaths;
    /**
     * Holds screen pixels per sample unit. onSizeChanged sets it to (endY - startY) / (sampleMax -
     * sampleMin); with a 480-pixel grid and the range 0..255 that is about 1.88. It stays 0 until
     * the first size change.
     */
    public float pixelsPerUnit;
    /**
     * Draws the reference trace.
     */
    public Paint white_p;
    public Paint cursorPaint;
    public Paint orangePaint;
    /**
     * Draws the math trace; its text size is set but only the stroke is used here.
     */
    public Paint redPaint;
    /**
     * Draws the FFT spectrum.
     */
    public Paint greenPaint;
    /**
     * Holds the label paints, coloured like the channels; the measurement rows take their height
     * from channel 0's font metrics.
     */
    public Paint[] channelTextPaints;
    /**
     * This single grid paint has its colour switched three times per frame, for the small lines,
     * the large lines and the cross.
     */
    public Paint gridPaint;
    public Paint strokePaint = new Paint();
    /**
     * Fill paint whose colour follows the channel chosen by setTriggerSource.
     */
    public Paint triggerPaint = new Paint();
    /**
     * Index of the trigger channel; setTriggerSource only accepts values from 0 to the number of
     * channel paints minus one.
     */
    public int triggerSource;
    public boolean showFps = false;
    /**
     * Bound to the main looper so the posted invalidate calls run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Controller that owns the trace buffers, positions and scales; it receives this view as its
     * ScopeDisplay, so redraw, setCursor, getScale and the grid edge getters are called back from
     * it.
     */
    public ChannelController viewPort = new ChannelController(this);
    /**
     * Grid geometry in pixels; xDivs and yDivs are static, so the constructor's values apply to
     * every Grid.
     */
    public Grid grid = new Grid();
    /**
     * sampleMin and sampleMax span the full grid height; if they are equal, the float division in
     * onSizeChanged makes pixelsPerUnit infinite.
     */
    public int sampleMin;
    public int sampleMax;
    /**
     * When false, touches go straight to View handling and no selection band is drawn.
     */
    public boolean gestureEnabled;
    /**
     * Enables the two-column measurement labels at the bottom of the grid.
     */
    public boolean drawAutoMeasure;
    public ScaleGestureDetector scaleDetector;
    /**
     * Axis fixed when a pinch begins; INVALID between pinches, so onScale reacts to neither axis.
     */
    public ScaleAxis scaleAxis;
    /**
     * Span at the last step that fired a callback; it is moved on each firing, so one long pinch
     * can fire again for every further 80 pixels.
     */
    public float scaleStartX;
    public float scaleStartY;
    public GestureDetector gestureDetector;
    public ScopeViewListener listener;
    /**
     * Wall-clock time of the last pinch end; taps and scrolls within 100 ms of it are ignored.
     */
    public long lastScaleEndMillis;

    /**
     * Must be inflated with attributes, because every layout setting is read from the HtScopeView
     * styleable.
     */
    public HtScopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No pinch is active and no sample is selected at creation; lastFrameMillis 0 makes the
        // first fps reading very small.
        this.scaleAxis = ScaleAxis.INVALID;
        this.selectedSample = 0;
        this.selectedX = 0.0F;
        this.lastFrameMillis = 0L;
        // Attribute defaults apply when a value is missing from the layout or theme.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HtScopeView, 0, 0);
        try {
            this.grid.crossColor = attributes.getColor(R.styleable.HtScopeView_crossColor, -6184035);
            this.grid.largeColor = attributes.getColor(R.styleable.HtScopeView_largeColor, -11184301);
            this.grid.smallColor = attributes.getColor(R.styleable.HtScopeView_smallColor, -13551815);
            // Writing the static division counts here changes them for every Grid in the process.
            Grid.xDivs = attributes.getInteger(R.styleable.HtScopeView_xDivs, 10);
            Grid.yDivs = attributes.getInteger(R.styleable.HtScopeView_yDivs, 8);
            // Both start and offset take the inset, so the grid begins inset from the left and
            // onSizeChanged ends it the same distance from the right.
            this.grid.startX = this.grid.offsetX = attributes.getInteger(R.styleable.HtScopeView_xOffset, 0);
            this.grid.startY = this.grid.offsetY = attributes.getInteger(R.styleable.HtScopeView_yOffset, 0);
            this.sampleMin = attributes.getInteger(R.styleable.HtScopeView_sampleMin, 0);
            // The default range 0..255 is mapped onto the whole grid height.
            this.sampleMax = attributes.getInteger(R.styleable.HtScopeView_sampleMax, 255);
            this.gestureEnabled = attributes.getBoolean(R.styleable.HtScopeView_gestureEnabled, false);
            this.drawAutoMeasure = attributes.getBoolean(R.styleable.HtScopeView_drawAutoMeasure, false);
        } finally {
            // Recycling in finally returns the TypedArray even if a getter throws.
            attributes.recycle();
        }

        // Two paths fix the channel count at two; the paint arrays and every per-channel loop are
        // sized from this length.
        this.channelPaths = new Path[2];
        this.channelPaints = new Paint[this.channelPaths.length];
        this.channelTextPaints = new Paint[this.channelPaths.length];

        int i;
        for (i = 0; i < this.channelPaths.length; ++i) {
            this.channelPaths[i] = new Path();
            this.channelPaints[i] = new Paint();
            this.channelPaints[i].setStyle(Paint.Style.STROKE);
            this.channelTextPaints[i] = new Paint();
            // Each channel gets a fresh path and paint; only the stroke paints draw traces, and
            // the text paints draw the measurement labels.
            this.channelTextPaints[i].setTextSize(20.0F);
        }

        // The colour array must have one entry per channel paint, or setChannelsColor ignores it.
        this.setChannelsColor(new int[]{-256, -11743921});
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.setTriggerSource(0);
        this.triggerPaint.setStyle(Paint.Style.FILL);
        this.triggerPaint.setTextSize(20.0F);
        this.triggerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.white_p = new Paint();
        this.white_p.setStyle(Paint.Style.STROKE);
        this.white_p.setColor(-1);
        this.redPaint = new Paint();
        this.redPaint.setStyle(Paint.Style.STROKE);
        this.redPaint.setColor(-65536);
        this.redPaint.setTextSize(20.0F);
        this.greenPaint = new Paint();
        this.greenPaint.setStyle(Paint.Style.STROKE);
        this.greenPaint.setColor(-16711936);
        this.greenPaint.setTextSize(20.0F);
        this.cursorPaint = new Paint();
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setColor(Color.rgb(255, 125, 0));
        this.orangePaint = new Paint();
        this.orangePaint.setStyle(Paint.Style.STROKE);
        this.orangePaint.setColor(Color.rgb(255, 125, 0));
        // The view listens to pinches itself, while taps and scrolls go to the inner
        // GestureListener; both detectors are fed in onTouchEvent.
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        this.gestureDetector = new GestureDetector(this.getContext(), new HtScopeView.GestureListener());
    }

    /**
     * Converts a value to a canvas y measured upward from the grid bottom, truncated to int and
     * clamped into [startY, endY]. Example: endY 480 and pixelsPerUnit 2 give 280 for value 100;
     * value 300 gives -120, which is clamped to startY.
     */
    public final int valueToY(float val) {
        int position = (int)((float)this.grid.endY - val * this.pixelsPerUnit);
        if ((float)position > this.grid.endY) {
            position = (int)this.grid.endY;
        }

        if ((float)position < this.grid.startY) {
            position = (int)this.grid.startY;
        }

        return position;
    }

    /**
     * A null channel is ignored and causes no redraw; otherwise its data goes into
     * viewPort.refTrace, which onDraw uses for the white reference trace.
     */
    public void setRefChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        Channel.copyInto(channel, this.viewPort.refTrace);
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order decides what lies on top: grid, band, channel traces, reference, math,
        // FFT, labels, cursor, then the fps counter.
        super.onDraw(canvas);
        Grid grid = this.grid;
        Paint paint = this.gridPaint;
        float startY = grid.startY;
        float startX = grid.startX;
        float endX = grid.endX;
        // Small divisions are drawn first so the large lines and the cross overdraw them where
        // they coincide.
        paint.setColor(grid.smallColor);

        for (float step = 0.0F; step < grid.endY; step += grid.smallStepY) {
            canvas.drawLine(startX, step + startY, endX, step + startY, paint);
        }

        for (float step = 0.0F; step < endX; step += grid.smallStepX) {
            canvas.drawLine(step + startX, startY, step + startX, grid.endY, paint);
        }

        paint.setColor(grid.largeColor);

        for (float step = 0.0F; step < grid.endY; step += grid.largeStepY) {
            canvas.drawLine(startX, step + startY, endX, step + startY, paint);
        }

        for (float step = 0.0F; step < grid.endX; step += grid.largeStepX) {
            canvas.drawLine(step + startX, startY, step + startX, grid.endY, paint);
        }

        // Centre lines for both axes come from MathUtil.center, followed by the four border lines
        // of the grid.
        paint.setColor(grid.crossColor);
        float centerY = MathUtil.center(grid.endY, grid.startY, 2.0F, grid.startY);
        canvas.drawLine(grid.startX, centerY, grid.endX, centerY, paint);
        float centerX = MathUtil.center(grid.endX, grid.startX, 2.0F, grid.startX);
        canvas.drawLine(centerX, grid.startY, centerX, grid.endY, paint);
        canvas.drawLine(grid.startX, grid.startY, grid.endX, grid.startY, paint);
        canvas.drawLine(grid.startX, grid.startY, grid.startX, grid.endY, paint);
        canvas.drawLine(grid.endX, grid.startY, grid.endX, grid.endY, paint);
        canvas.drawLine(grid.startX, grid.endY, grid.endX, grid.endY, paint);
        // Traces, labels and the cursor need an attached device; the grid is drawn either way.
        if (this.viewPort.getScope() != null) {
            // The band highlights the selected channel's vertical area when gestures are on, so
            // the user can see which band a tap selected.
            if (gestureEnabled) {
                GarnovoDevice dev = viewPort.getScope();
                if (null != dev) {
                    int index = dev.selectedChannel;
                    // The index check keeps the selected channel within the two paints.
                    if (index <= channelPaints.length - 1) {
                        Channel[] channels = dev.channels;
                        if (channels[index].enabled && channels[index].sampleCount >= 1) {
                            int top = viewPort.settings.getRectStart(index);
                            int buttom = viewPort.settings.getRectEnd(index);
                            // A bound equal to -10000 from the settings means no band, and nothing
                            // is filled.
                            if (top != -10000 && buttom != -10000) {
                                Paint channelPaint = channelPaints[index];
                                // The channel paint is reused for the trace below, so its alpha
                                // and stroke style are restored after the fill; a leftover FILL
                                // style would fill the trace paths.
                                int alpha = channelPaint.getAlpha();
                                channelPaint.setAlpha(20);
                                channelPaint.setStyle(Paint.Style.FILL);
                                int bottomPos = viewPort.settings.getBottomPos();
                                // A position of -1 puts that edge at 0; the lower edge is also
                                // capped at the grid height.
                                int rectBottom = bottomPos == -1 ? 0 : viewPort.bottomOf(bottomPos);
                                int height = this.grid.height;
                                int clampedBottom = rectBottom > height ? height : rectBottom;
                                int topPos = viewPort.settings.getBottomPos();
                                canvas.drawRect(new Rect((int) this.grid.startX,
                                        topPos == -1 ? 0 : viewPort.topOf(topPos), (int) this.grid.rightEdge(), clampedBottom),
                                        this.channelPaints[index]);
                                channelPaint.setAlpha(alpha);
                                channelPaint.setStyle(Paint.Style.STROKE);
                            }
                        }
                    }
                }
            }

            GarnovoDevice scope = viewPort.getScope();
            if (scope != null) {
                // Trace drawing needs channelOffset of at least 1; otherwise only a debug line is
                // logged.
                if (viewPort.channelOffset >= 1) {
                    for (int index = 0; index < viewPort.traces.length; index++) {
                        Channel channel = viewPort.traces[index];
                        if (!channel.enabled) {
                            continue;
                        }

                        Paint tracePaint = channelPaints[index];
                        // offset is the sample index shown at the horizontal centre of the grid,
                        // starting from the controller's timebaseWidth.
                        int offset = this.viewPort.timebaseWidth;
                        boolean running = this.viewPort.running;
                        float ratio = scope.timeBaseRatio();
                        // When stopped with a timebase ratio other than 1, the centre is rescaled
                        // around a point set by the time-scale percentage. Example: time scale 50
                        // and lastWidth 10000 give centre 5000; offset 4000 with ratio 0.5 becomes
                        // 5000 - 1000 * 0.5 = 4500.
                        if (ratio != 1.0F && !viewPort.running) {
                            float lastWidth = viewPort.lastWidth;
                            double center = ScopeManager.getTimeScale() * lastWidth / 100.0;
                            offset = (int) (center - (center - offset) * ratio);
                        }
                        // While stopped but sampling, ScopeManager's offset is added to the
                        // centre.
                        if (!viewPort.running && ScopeManager.isSampling()) {
                            offset = (int) (ScopeManager.getOffset() + offset);
                        }

                        // The window holds windowSize samples centred on offset and clamped to the
                        // buffer. Example: size 1000 and offset 300 give start 0 and end 800, so
                        // the trace starts to the right of the left edge.
                        int windowSize = this.computeWindowSize(ratio, running);
                        int windowHalf = windowSize / 2;
                        int windowStart = Math.max(0, offset - windowHalf);
                        int windowEnd = Math.min(viewPort.lastWidth - 1, windowHalf + offset);
                        float gridWidth = this.grid.width;
                        // Spacing spreads the whole window across the grid width, and xOrigin
                        // places the sample at offset exactly on the grid centre even when the
                        // start was clamped.
                        float pointSpacing = gridWidth / windowSize;
                        float xOrigin = gridWidth / 2.0F + this.grid.startX - (offset - windowStart) * pointSpacing;
                        Path wavePath = new Path();

                        // The nearest-sample search restarts each frame for the selected channel;
                        // the cursor block reads the result later in this frame.
                        if (ScopeManager.getSelectedChannel() == index) {
                            this.selectedSample = -1;
                            this.selectedX = 0.0F;
                        }
                        int cursorX = ScopeManager.getTraceCursorX();
                        boolean scanGap = false;
                        // pathPointIndex equals pointIndex only while every earlier point since
                        // the window start or the last scan gap was skipped. The first drawn point
                        // then starts the path with moveTo and the rest use lineTo, so a skipped
                        // sample after that is bridged by the next line.
                        int pathPointIndex = windowStart;

                        for (int pointIndex = windowStart; pointIndex < windowEnd; pointIndex++) {
                            short sample = channel.samples[pointIndex];
                            // -10000 表示无效采样点
                            if (-10000 == sample) {
                                pathPointIndex++;
                                continue;
                            }

                            // 扫描模式下在当前写入位置后留出60个点的空隙
                            if (ScopeManager.getAcquireMode() == DisplayMode.Scan) {
                                // A tick of 0 turns the gap off. Example: tick 300 skips points
                                // 301 to 359, and drawing resumes with a new subpath at 360.
                                int tick = ScopeManager.device.tick;
                                if (tick != 0 && pointIndex > tick) {
                                    tick += 60;
                                    if (pointIndex < tick) {
                                        if (!scanGap) {
                                            // The path up to the gap is drawn and replaced, so the
                                            // next visible point begins a separate line instead of
                                            // joining across the gap.
                                            canvas.drawPath(wavePath, tracePaint);
                                            wavePath = new Path();
                                            scanGap = true;
                                            pathPointIndex = pointIndex;
                                        }
                                        pathPointIndex++;
                                        continue;
                                    }
                                }
                            }

                            // x grows by pointSpacing per sample from xOrigin.
                            float x = (pointIndex - windowStart) * pointSpacing + xOrigin;
                            // Only while stopped, on the selected channel: a point replaces the
                            // pick when it is closer to the trace cursor x than the previous pick.
                            // The first pick is compared against x 0.
                            if (!this.viewPort.running && ScopeManager.getSelectedChannel() == index) {
                                float point = (float) cursorX;
                                if (Math.abs(x - point) < Math.abs(selectedX - point)) {
                                    this.selectedSample = pointIndex;
                                    this.selectedX = x;
                                }
                            }

                            // Channel 0 uses ch1Position and any other index uses ch2Position.
                            float channelOffset = index == 0 ? this.viewPort.ch1Position : this.viewPort.ch2Position;//y偏移量
                            float y = valueToY(channelOffset);
                            float scaleFactor;
                            float yOrigin;
                            // scaleFactor is the sample value drawn at the channel position, and
                            // yOrigin divides the vertical scale. Running with the controller
                            // ready uses divisor 1. Running but not ready uses the per-channel
                            // scale and primaryOffset. Stopped uses the channel's range ratio and
                            // secondaryOffset. A ready channel always gets baseline 0.
                            if (running) {
                                scaleFactor = channel.ready ? 0.0F : channelOffset;
                                if (this.viewPort.isReady()) {
                                    yOrigin = 1.0F;
                                } else {
                                    yOrigin = index == 0 ? this.viewPort.scaleX : this.viewPort.scaleY;
                                    if (!channel.ready) {
                                        scaleFactor = channel.primaryOffset;
                                    } else {
                                        scaleFactor = 0.0F;
                                    }
                                }
                            } else {
                                yOrigin = channel.getRangeRatio();
                                if (!channel.ready) {
                                    scaleFactor = channel.secondaryOffset;
                                } else {
                                    scaleFactor = 0.0F;
                                }
                            }

                            // A connected device overrides the baseline with 128 in every branch.
                            if (ScopeManager.device.connected) {
                                scaleFactor = 128.0F;
                            }
                            short value = channel.samples[pointIndex];
                            // An all-zero channel that is stopped and shows a zero sample is
                            // placed by position alone. Example: position 51 and view height 500
                            // give (1 - 0.2) * 500 = 400.
                            if (channel.min == 0 && channel.max == 0 && !running && value == 0) {
                                y = (1.0F - channelOffset / 255.0F) * getHeight();
                            } else {
                                // Example: baseline y 280, sample 150, baseline value 128,
                                // pixelsPerUnit 2 and divisor 1 give 280 - 44 = 236. The result is
                                // clamped to the view height, not the grid.
                                y = y - (value - scaleFactor) * pixelsPerUnit / yOrigin;//画布坐标从上到下，窗口坐标从下到上
                                if (y < 0.0F)
                                    y = 0.0F;
                                if (y > getHeight())
                                    y = getHeight();
                            }

                            if (y >= (float)this.getHeight()) {
                                y = (float)this.getHeight();
                            }

                            if (pointIndex == pathPointIndex) {
                                wavePath.moveTo(x, y);
                            } else {
                                wavePath.lineTo(x, y);
                            }
                        }
                        // The part after the last gap, or the whole window if there was none, is
                        // drawn here.
                        canvas.drawPath(wavePath, tracePaint);
                    }
                } else {
                    Log.d("GarnovoScopeView", "数据太少，不绘制");
                }
            }

            // The reference trace uses the white paint and its own centre from getDefaultWidth, so
            // panning the live traces does not move it.
            Channel refTrace = this.viewPort.refTrace;
            if (refTrace.enabled) {
                Paint refPaint = this.white_p;
                int posRef = viewPort.getDefaultWidth();
                Channel reference = this.viewPort.refTrace;
                TimeBase timeBase = reference.timeBase;
                float refRatio;
                // The window is scaled by toSeconds(timeBaseAlt) / toSeconds(timeBase). For
                // example, values of 0.002 and 0.001 give ratio 2 and a 2000-sample window.
                if (timeBase != reference.timeBaseAlt) {
                    double seconds = ScaleMath.toSeconds(timeBase);
                    refRatio = (float) (ScaleMath.toSeconds(reference.timeBaseAlt) / seconds);
                } else {
                    refRatio = 1.0F;
                }

                // Passing running false makes the ratio always apply to the reference window.
                int refWindowSize = this.computeWindowSize(refRatio, false);
                int refWindowHalf = refWindowSize / 2;
                int refStart = Math.max(0, posRef - refWindowHalf);
                int refEnd = Math.min(this.viewPort.lastWidth - 1, refWindowHalf + posRef);
                float gridWidth = this.grid.width;
                float pointSpacing = gridWidth / refWindowSize;
                // The reference is centred on its own position, not on viewPort.timebaseWidth, and it has
                // no scan gap.
                float xOrigin = gridWidth / 2.0F + this.grid.startX - (posRef - refStart) * pointSpacing;
                Path refPath = new Path();
                int pathPointIndex = refStart;

                for (int pointIndex = refStart; pointIndex < refEnd; ++pointIndex) {
                    // Sentinel samples are skipped with the same moveTo rule as the channel
                    // traces.
                    if (-10000 == refTrace.samples[pointIndex]) {
                        pathPointIndex++;
                    } else {
                        float x = (pointIndex - refStart) * pointSpacing + xOrigin;
                        // The reference is always mapped with the stopped rules of sampleToY.
                        float y = sampleToY(refTrace, pointIndex, false);
                        if (y >= (float)this.getHeight()) {
                            y = (float)this.getHeight();
                        }

                        if (pointIndex == pathPointIndex) {
                            refPath.moveTo(x, y);
                        } else {
                            refPath.lineTo(x, y);
                        }
                    }
                }

                canvas.drawPath(refPath, refPaint);
            }

            // The math trace is shown only when the device's math channel is enabled, and it is
            // drawn in red from viewPort.mathTrace.
            GarnovoDevice mathScope = viewPort.getScope();
            if (mathScope != null && mathScope.mathChannel.enabled) {
                Channel mathTrace = viewPort.mathTrace;
                if (mathTrace.sampleCount < 1) {
                    Log.d("GarnovoScopeView", "Math 数据太少，不绘制");
                } else {
                    Paint mathPaint = this.redPaint;
                    int mathOffset = viewPort.timebaseWidth;
                    boolean mathRunning = viewPort.running;
                    float mathRatio = mathScope.timeBaseRatio();
                    // The centre and window for the math trace follow the same rules as the
                    // channel traces, so both stay aligned.
                    if (mathRatio != 1.0F && !viewPort.running) {
                        float lastWidth = viewPort.lastWidth;
                        double center = ScopeManager.getTimeScale() * lastWidth / 100.0;
                        mathOffset = (int) (center - (center - mathOffset) * mathRatio);
                    }
                    if (!viewPort.running && ScopeManager.isSampling()) {
                        mathOffset = (int) (ScopeManager.getOffset() + mathOffset);
                    }
                    int mathWindowSize = this.computeWindowSize(mathRatio, mathRunning);
                    int mathWindowHalf = mathWindowSize / 2;
                    int mathWindowStart = Math.max(0, mathOffset - mathWindowHalf);
                    int mathWindowEnd = Math.min(viewPort.lastWidth - 1, mathWindowHalf + mathOffset);
                    float gridWidth = this.grid.width;
                    float pointSpacing = gridWidth / mathWindowSize;
                    float xOrigin = gridWidth / 2.0F + this.grid.startX - (mathOffset - mathWindowStart) * pointSpacing;
                    Path mathPath = new Path();
                    int pathPointIndex = mathWindowStart;
                    boolean mathScanGap = false;
                    for (int pointIndex = mathWindowStart; pointIndex < mathWindowEnd; pointIndex++) {
                        if (-10000 == mathTrace.samples[pointIndex]) {
                            pathPointIndex++;
                            continue;
                        }

                        // This gap check requires tick > 0, while the channel traces only require
                        // tick != 0, so a negative tick creates a gap for the channel traces but
                        // not for math.
                        if (ScopeManager.getAcquireMode() == DisplayMode.Scan) {
                            int tick = ScopeManager.device.tick;
                            if (tick > 0 && pointIndex > tick) {
                                tick += 60;
                                if (pointIndex < tick) {
                                    if (!mathScanGap) {
                                        canvas.drawPath(mathPath, mathPaint);
                                        mathPath = new Path();
                                        mathScanGap = true;
                                        pathPointIndex = pointIndex;
                                    }
                                    pathPointIndex++;
                                    continue;
                                }
                            }
                        }

                        float x = (pointIndex - mathWindowStart) * pointSpacing + xOrigin;
                        // sampleToY is used here with the current running flag rather than the
                        // per-channel scales of the trace loop.
                        float y = sampleToY(mathTrace, pointIndex, mathRunning);
                        if (y >= (float)this.getHeight()) {
                            y = (float)this.getHeight();
                        }

                        if (pointIndex == pathPointIndex) {
                            mathPath.moveTo(x, y);
                        } else {
                            mathPath.lineTo(x, y);
                        }
                    }

                    canvas.drawPath(mathPath, mathPaint);
                }
            }

            GarnovoDevice fftScope = viewPort.getScope();
            // sampleEnd doubles as the cursor window end when the cursor is on the FFT, so it
            // starts at the 512 bins drawn below.
            int sampleEnd = 512;
            if (fftScope != null && fftScope.fft.ready) {
                // 512 bins span the grid width; bin 0 is left out, so the path starts one spacing
                // right of startX. With a 1024-pixel grid, bin 1 sits at startX + 2.
                float pointSpacing = (float) this.grid.width / 512;
                Path fftPath = new Path();

                for (int pointIndex = 1; pointIndex < 512; ++pointIndex) {
                    float x = pointIndex * pointSpacing + this.grid.startX;
                    // Each bin value from ScopeManager goes through valueToY, so the spectrum is
                    // clamped inside the grid.
                    float y = valueToY((float) ScopeManager.getMeasuredValue(pointIndex));
                    if (pointIndex == 1) {
                        fftPath.moveTo(x, y);
                    } else {
                        fftPath.lineTo(x, y);
                    }
                }

                canvas.drawPath(fftPath, this.greenPaint);
            }

            // Labels fill two columns upward from one eighth above the grid bottom. The left
            // column starts at a tenth of the width and the right one half a width further.
            if (drawAutoMeasure) {
                List<Measurement> measurements = this.viewPort.settings.getMeasurements();
                float gridWidth = this.grid.width;
                float textStartX = gridWidth / 10.0F;
                float textEndX = gridWidth / 2.0F + textStartX;
                int gridHeight = this.grid.height;
                // Integer division gives the starting row; a 480-pixel grid starts at y 420.
                float textY = gridHeight - gridHeight / 8;
                float textHeight = this.channelTextPaints[0].descent() - this.channelTextPaints[0].ascent();
                int col = 0;

                for (Measurement m : measurements) {
                    if (m.label == null) {
                        // A missing label is replaced in place on the Measurement object, so the
                        // placeholder stays until a new value is set.
                        m.label = "****";
                    }

                    String text = String.format("CH%d:%s = %s", m.index + 1, m.type, m.label);
                    float nextY;
                    float textX;
                    // Labels go in pairs: an even label is drawn on the left and an odd one on the
                    // right of the same row. After each odd label the row moves up one text
                    // height; with height 25 the y values run 420, 420, 395, 395.
                    if (col % 2 == 0) {
                        nextY = textY;
                        textX = textStartX;
                    } else {
                        nextY = textY - textHeight;
                        textX = textEndX;
                    }
                    // The label paint is chosen by the measurement's channel index, which
                    // therefore must be 0 or 1.
                    canvas.drawText(text, textX, textY, this.channelTextPaints[m.index]);
                    col++;
                    textY = nextY;
                }
            }

            GarnovoDevice cursorScope = viewPort.getScope();
            // The cursor is drawn only when the controller has both cursor and hold enabled.
            if (cursorScope != null && viewPort.isCursorEnabled() && viewPort.isHoldEnabled()) {
                float offset = viewPort.getOffset();
                int sampleStart;
                // On the FFT the cursor spans samples 0 to 512; otherwise it spans the current
                // window around timebaseWidth, without clamping, so the start can be negative.
                if (this.viewPort.isCursorOnFft()) {
                    sampleStart = 0;
                } else {
                    int cursorWindowSize = this.computeWindowSize(cursorScope.timeBaseRatio(), this.viewPort.running);
                    int position = this.viewPort.timebaseWidth;
                    int cursorWindowHalf = cursorWindowSize / 2;
                    sampleEnd = cursorWindowHalf + position;
                    sampleStart = position - cursorWindowHalf;
                }

                boolean running = viewPort.running;
                GarnovoDevice device = ScopeManager.device;
                // The cursor is computed when the device timebase is unchanged since the last one,
                // or when stopped; otherwise nothing is drawn this frame.
                if (device.lastTimeBase == device.timeBase || !running) {
                    int cursor = this.viewPort.cursorValue(offset, sampleStart, sampleEnd);
                    // When stopped and off the FFT, the marker height is recomputed from the
                    // sample under the cursor instead of cursorValue.
                    if (!running && !ScopeManager.isCursorOnFft()) {
                        int sourceIndex = ScopeManager.getSelectedChannel();
                        short sample;
                        // Without a pick from the trace loop, the sample is looked up from the
                        // cursor x; otherwise the picked index is read from the device's selected
                        // channel.
                        if (this.selectedSample < 0) {
                            sample = (short) this.viewPort.sampleAt((int) offset, this.getWidth(), sampleStart, sampleEnd);
                        } else {
                            sample = cursorScope.channels[ScopeManager.getSelectedChannel()].samples[this.selectedSample];
                        }

                        // A negative trace cursor x is moved to the middle of the view.
                        if (ScopeManager.getTraceCursorX() < 0)
                            ScopeManager.setTraceCursorX(getWidth() / 2);
                        Channel trigSource = this.viewPort.traces[sourceIndex];
                        // This repeats the trace loop's mapping for the selected channel, so the
                        // marker sits on the drawn trace.
                        float channelOffset = sourceIndex == 0 ? this.viewPort.ch1Position : this.viewPort.ch2Position;
                        float positionY = valueToY(channelOffset);
                        float scaleFactor;
                        float yOrigin;
                        if (running) {
                            scaleFactor = trigSource.ready ? 0.0F : channelOffset;
                            if (this.viewPort.isReady()) {
                                yOrigin = 1.0F;
                            } else {
                                yOrigin = sourceIndex == 0 ? this.viewPort.scaleX : this.viewPort.scaleY;
                                if (!trigSource.ready) {
                                    scaleFactor = trigSource.primaryOffset;
                                } else {
                                    scaleFactor = 0.0F;
                                }
                            }
                        } else {
                            yOrigin = trigSource.getRangeRatio();
                            if (!trigSource.ready) {
                                scaleFactor = trigSource.secondaryOffset;
                            } else {
                                scaleFactor = 0.0F;
                            }
                        }

                        if (ScopeManager.device.connected) {
                            scaleFactor = 128.0F;
                        }
                        float y;
                        if (trigSource.min == 0 && trigSource.max == 0 && !running && sample == 0) {
                            y = (1.0F - channelOffset / 255.0F) * getHeight();
                        } else {
                            y = positionY - (sample - scaleFactor) * pixelsPerUnit / yOrigin;
                            if (y < 0.0F)
                                y = 0.0F;
                            if (y > getHeight())
                                y = getHeight();
                        }
                        // The cursor is now a pixel y; levelOf turns it back into the level that
                        // is sent to the device.
                        cursor = (int) y;
                        // The level is sent to the device once per frame while neither the view
                        // nor the trigger is running. The selection is then cleared so the next
                        // frame searches again.
                        ScopeManager.sendPositionCommand(this.viewPort.levelOf(cursor));
                        this.selectedSample = -1;
                    }

                    // A cursor below -10000 draws only a full-height vertical line with no marker.
                    if (cursor < -10000) {
                        canvas.drawLine(offset, 1.0F, offset, (float)canvas.getHeight(), this.cursorPaint);
                    } else {
                        // The level is clamped to the canvas. Lines run above and below a 10-pixel
                        // square centred on the level; level 200 gives the square from 195 to 205.
                        if (cursor < 0) {
                            cursor = 0;
                        }

                        int level = cursor > canvas.getHeight() ? canvas.getHeight() : cursor;
                        if (level > 5) {
                            canvas.drawLine(offset, 1.0F, offset, (float) level - 5, this.cursorPaint);
                        }
                        float markerBottom = level + 5;
                        canvas.drawLine(offset, markerBottom, offset, (float)canvas.getHeight(), this.cursorPaint);
                        float halfSize = 5;
                        canvas.drawRect(offset - halfSize, level - 5, offset + halfSize, markerBottom, cursorPaint);
                    }
                }
            }
        }

        // fps is 1000 divided by the milliseconds since the previous frame, so 20 ms shows 50.
        // Zero elapsed time divides to infinity, and the int cast then shows Integer.MAX_VALUE.
        if (showFps) {
            long now = SystemClock.uptimeMillis();
            double offset = now - lastFrameMillis;

            lastFrameMillis = now;
            int fps = (int) (1.0d / (offset / 1000));
            canvas.drawText(String.format(Locale.CHINESE, "%s%d", "fps=", fps), 20, 20, channelPaints[0]);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.grid.width = w;
        // Example: width 1000, offset 0 and 10 divisions give large steps of 100, small steps of
        // 20 and endX 1000; a height of 480 with 8 divisions gives 60 and 12.
        this.grid.largeStepX = (float)(this.grid.width - 2 * this.grid.offsetX) / (float)Grid.xDivs;
        this.grid.smallStepX = this.grid.largeStepX / 5.0F;
        this.grid.endX = (float)(this.grid.width - this.grid.offsetX);
        this.grid.height = h;
        this.grid.largeStepY = (float)(this.grid.height - 2 * this.grid.offsetY) / (float)Grid.yDivs;
        this.grid.smallStepY = this.grid.largeStepY / 5.0F;
        this.grid.endY = (float)(this.grid.height - this.grid.offsetY);
        // All trace and cursor mappings scale by this value, so it changes with the view height.
        this.pixelsPerUnit = (float)(this.grid.endY - this.grid.startY) / (float)(this.sampleMax - this.sampleMin);
    }

    /**
     * Stores the reference position in viewPort.defaultWidth, which getRefViewPortPos returns, and
     * redraws.
     */
    public void setRefViewPortPos(int num) {
        this.viewPort.defaultWidth = num;
        this.invalidate();
    }

    /**
     * Like the trace loop, but the baseline comes from primaryOffset and the range while running is fixed
     * at 1. The sample argument is an index into channel.samples.
     */
    public final float sampleToY(Channel channel, int sample, boolean running) {
        // The baseline y comes from primaryOffset in both modes, unlike the trace loop, which uses
        // the channel position.
        float y = valueToY(channel.primaryOffset);

        float scaleFactor;
        float range;
        if (running) {
            scaleFactor = channel.ready ? 0.0F : channel.primaryOffset;
            range = 1.0F;
        }
        else {
            range = channel.getRangeRatio();
            scaleFactor = channel.ready ? 0.0F : channel.secondaryOffset;
        }

        // A connected device forces the baseline value to 128, as in onDraw.
        if (ScopeManager.device.connected)
            scaleFactor = 128.0F;
        short value = channel.samples[sample];
        // An all-zero stopped channel is placed at a fixed fraction of the view height taken from
        // primaryOffset.
        if (channel.min == 0 && channel.max == 0 && !running && value == 0) {
            return (1.0F - channel.primaryOffset / 255.0F) * getHeight();
        }
        // Example: baseline 300, sample 138, baseline value 128, pixelsPerUnit 2 and range 1 give
        // 280, clamped to 0..view height.
        y = y - (value - scaleFactor) * pixelsPerUnit / range;
        if (y < 0.0F)
            y = 0.0F;
        return y > getHeight() ? getHeight() : y;
    }

    /**
     * A null channel is ignored, as is one that is disabled while the current math trace is also
     * disabled; an update that disables a shown math trace is still copied.
     */
    public void setMathChannel(Channel channel) {
        if (channel == null) {
            ;
        } else if (!channel.enabled && !this.viewPort.mathTrace.enabled) {
            ;
        } else {
            Channel.copySettings(channel, this.viewPort.mathTrace);
            // A channel that gets this far must be a MathChannel, or the cast throws
            // ClassCastException. Its operator and both sources are taken over; no redraw is
            // requested here.
            MathChannel mathChannel = (MathChannel)channel;
            MathOperator operator = mathChannel.operator;
            MathChannel math = this.viewPort.mathTrace;
            math.operator = operator;
            math.setSourceA(mathChannel.sourceA);
            this.viewPort.mathTrace.setSourceB(mathChannel.sourceB);
        }
    }

    public void setListener(ScopeViewListener listener) {
        this.listener = listener;
    }

    /**
     * The window is 1000 samples when running, otherwise 1000 * ratio truncated. Example: ratio 0.25
     * gives 250.
     */
    public final int computeWindowSize(float ratio, boolean running) {
        int size = 1000;
        if (running) {
            viewPort.getMaxWidth();
        } else {
            viewPort.getMaxWidth();
            // The cast truncates toward zero; ratio 0.3337 gives 333 samples.
            size = (int) (1000 * ratio);
        }
        return size;
    }

    @Override
    public void redraw() {
        this.invalidate();
    }

    @Override
    public void setCursor(int panelIndex) {
        if (null != listener) {
            listener.onChannelChanged(panelIndex);
        }
    }

    /**
     * Acts only in replay, in Normal mode, while running. Both scales are reset to 1, the position
     * of channel 0 or else channel 2 is stored, and ready is cleared. The view is then unpaused
     * and a redraw posted.
     */
    public void setChannelOffset(int channel, float position) {
        if (!ScopeManager.isReplay()) {
            ;
        } else if (ScopeManager.getAcquireMode() == DisplayMode.Normal && ScopeManager.isRunning()) {
            ChannelController v = this.viewPort;
            v.scaleX = 1.0F;
            v.scaleY = 1.0F;
            if (channel == 0) {
                v.ch1Position = position;
            } else {
                v.ch2Position = position;
            }
            this.viewPort.ready = false;
            ScopeManager.setPaused(false);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HtScopeView.this.invalidate();
                }
            });
        }
    }

    @Override
    public float getScale() {
        return pixelsPerUnit;
    }

    public void setLabelTextSize(float size) {
        // Loops over the path count, which equals the number of text paints.
        for (int i = 0; i < this.channelPaths.length; ++i) {
            this.channelTextPaints[i].setTextSize(size);
        }

    }

    /**
     * Uses the same guards as setChannelOffset. In onDraw's running-not-ready branch the stored
     * scale divides the trace height, so scale 2 halves it.
     */
    public void setChannelScale(int channel, float scale) {
        if (!ScopeManager.isReplay()) {
            ;
        } else if (ScopeManager.getAcquireMode() == DisplayMode.Normal && ScopeManager.isRunning()) {
            if (channel == 0) {
                viewPort.scaleX = scale;
            } else {
                viewPort.scaleY = scale;
            }

            viewPort.ready = false;
            ScopeManager.setPaused(false);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HtScopeView.this.invalidate();
                }
            });
        }
    }

    public void resetViewPort() {
        // Resets the controller state; unlike refreshView, it requests no redraw.
        this.viewPort.refresh();
    }

    public void refreshView() {
        // The controller state is applied first, so the posted redraw already sees the new values.
        this.viewPort.applyState();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HtScopeView.this.invalidate();
            }
        });
    }

    public int[] getChannelsColor() {
        // Returns a new array on each call, in channel order.
        int[] result = new int[this.channelPaints.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = this.channelPaints[i].getColor();
        }

        return result;
    }

    public int getTriggerSource() {
        return this.triggerSource;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float spanX = detector.getCurrentSpanX();
        float spanY = detector.getCurrentSpanY();

        float delta;
        if (this.scaleAxis == ScaleAxis.HORIZONTAL) {
            delta = this.scaleStartX - spanX;
            if (delta > 0.0F && Math.abs(delta) > 80.0F) {
                this.scaleStartX = spanX;
                if (this.listener != null) {
                    this.listener.onHoldChanged(true);
                }

                return true;
            }

            if (delta < 0.0F && Math.abs(delta) > 80.0F) {
                this.scaleStartX = spanX;
                if (this.listener != null) {
                    this.listener.onHoldChanged(false);
                }

                return true;
            }
        } else if (this.scaleAxis == ScaleAxis.VERTICAL) {
            delta = this.scaleStartY - spanY;
            if (delta > 0.0F && Math.abs(delta) > 80.0F) {
                this.scaleStartY = spanY;
                if (this.listener != null) {
                    this.listener.onRunChanged(false);
                }

                return true;
            }

            if (delta < 0.0F && Math.abs(delta) > 80.0F) {
                this.scaleStartY = spanY;
                if (this.listener != null) {
                    this.listener.onRunChanged(true);
                }

                return true;
            }
        }

        // Smaller movements change nothing and leave the start span in place, so movement builds
        // up until it passes 80 pixels.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The spans are non-negative, so the angle lies from 0 to 90 degrees; spans of 100 and 200
        // give about 63 degrees, which counts as vertical.
        double angle = Math.toDegrees(Math.atan2((double)detector.getCurrentSpanY(), (double)detector.getCurrentSpanX()));
        this.scaleAxis = angle > 45.0D ? ScaleAxis.VERTICAL : ScaleAxis.HORIZONTAL;
        this.scaleStartX = detector.getCurrentSpanX();
        this.scaleStartY = detector.getCurrentSpanY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clearing the axis stops further steps, and the timestamp blocks taps and scrolls caused
        // by lifting the fingers.
        this.scaleAxis = ScaleAxis.INVALID;
        this.lastScaleEndMillis = System.currentTimeMillis();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures disabled, no detector sees the event.
        if (!this.gestureEnabled) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event, but taps and scrolls are only detected with a
        // single pointer, so a pinch does not also scroll.
        boolean handled = this.scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            if (this.gestureDetector.onTouchEvent(event)) {
                handled = true;
            }
        }

        return handled || super.onTouchEvent(event);
    }

    public void setChannelsColor(int[] colors) {
        // A null array or one whose length differs from the channel count is ignored; otherwise
        // trace and label paints get the same colour. No redraw is requested.
        if (colors == null) {
            ;
        } else if (colors.length != this.channelPaints.length) {
            ;
        } else {
            for (int i = 0; i < this.channelPaints.length; ++i) {
                this.channelPaints[i].setColor(colors[i]);
                this.channelTextPaints[i].setColor(colors[i]);
            }

        }
    }

    public void setTriggerSource(int source) {
        // Out-of-range sources are ignored, and the paint colour changes only when the source
        // actually changes.
        if (source < 0) {
            ;
        } else if (source > this.getChannelsColor().length - 1) {
            ;
        } else {
            if (this.getTriggerSource() != source) {
                this.triggerSource = source;
                this.triggerPaint.setColor(this.getChannelsColor()[source]);
            }

        }
    }

    public void setViewPortPosition(float pos) {
        // Forwards the position to the controller without a redraw.
        this.viewPort.setWidthPercent(pos);
    }

    /**
     * Taps select a channel band and horizontal drags pan the window; both are ignored within 100
     * ms after a pinch ends.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (System.currentTimeMillis() - HtScopeView.this.lastScaleEndMillis < 100L) {
                return false;
            } else {
                Log.d("GarnovoScopeView", "检测到了点击事件");
                float target_x = e.getX();
                float target_y = e.getY();
                ChannelController port = HtScopeView.this.viewPort;
                // Each band spans the horizontal extent reported by the controller's view. The
                // first band containing the tap becomes the cursor channel.
                if (port.settings.getChannelStartStopPos() != null) {
                    int x1 = (int) port.view.getStartX();
                    int x2 = (int) port.view.getEndX();
                    for (int i = 0; i < port.settings.getChannelStartStopPos().length; i++) {
                        // topOf gives the band's lower edge on screen (the larger y), bottomOf its upper edge.
                        int top = port.bottomOf(i);
                        int buttom = port.topOf(i);
                        boolean getedTouch = false;
                        // Bands with no width or no height never match.
                        if (x1 < x2 && top < buttom) {
                            if (target_x >= x1 && target_x < x2 && target_y >= top && target_y < buttom) {//点在区域范围内
                                getedTouch = true;
                            }
                        }
                        if (getedTouch) {
                            port.view.setCursor(i);
                            return true;
                        }
                    }

                }
                // A tap is consumed even when it hits no band.
                return true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (System.currentTimeMillis() - HtScopeView.this.lastScaleEndMillis < 100L) {
                return false;
            } else {
                double angle = Math.toDegrees(Math.atan2((double)Math.abs(e2.getY() - e1.getY()), (double)Math.abs(e2.getX() - e1.getX())));
                // Drags steeper than 45 degrees are only logged.
                if (angle > 45.0D) {
                    Log.d("GarnovoScopeView", "纵向滚动");
                } else {
                    float position = HtScopeView.this.viewPort.timebaseWidth;
                    // Android's distanceX is positive when the finger moves left. Each view width
                    // of drag moves 1000 samples, so a 50-pixel drag on a 1000-pixel view adds 50
                    // to the centre.
                    int offset = (int) (distanceX * 1000 / HtScopeView.this.getWidth() + position);
                    HtScopeView.this.viewPort.getMaxWidth();
                    int configRightLimit = HtScopeView.this.viewPort.lastWidth - 500;
                    // The centre stays at least half a 1000-sample window from either end of the
                    // buffer; the lower bound is checked first.
                    if (offset < 500) {
                        offset = 500;
                    } else if (offset > configRightLimit) {
                        offset = configRightLimit;
                    }

                    // The new centre goes to both the controller and ScopeManager. While stopped,
                    // the view is refreshed and redrawn, as nothing else triggers a frame.
                    HtScopeView.this.viewPort.setWidth(offset);
                    ScopeManager.setCaptureMode(offset);
                    if (!HtScopeView.this.viewPort.running) {
                        HtScopeView.this.refreshView();
                    }

                    if (HtScopeView.this.listener != null) {
                        if (!HtScopeView.this.viewPort.running) {
                            double current = (double) offset;
                            double lastwidth = (double) HtScopeView.this.viewPort.lastWidth;
                            // When not running, the level is the percentage left of the end.
                            // Example: 2500 of 10000 gives 75.
                            HtScopeView.this.listener.onLevelChanged(100.0F - (float) (current / (lastwidth * 1.0) * 100.0));
                        } else {
                            // While running, the level is the centre's share of memory depth times
                            // 100, so 2500 of 10000 reports 25.
                            HtScopeView.this.listener.onLevelChanged(HtScopeView.this.getViewPortRelativePos() * 100);
                        }
                    }
                }

                return true;
            }
        }
    }

    public static enum ScaleAxis {
        /**
         * INVALID means no pinch is in progress.
         */
        INVALID,
        HORIZONTAL,
        VERTICAL;

        private ScaleAxis() {
        }
    }

    public int getViewPortSize() {
        // Returns 1000 samples without a device; otherwise the window size used by onDraw.
        GarnovoDevice device = viewPort.getScope();
        if (null == device) {
            viewPort.getMaxWidth();
            return 1000;
        } else {
            return computeWindowSize(device.timeBaseRatio(), viewPort.running);
        }

    }

    public float getViewPortRelativePos() {
        // The numerator is cast to float before dividing, so the result is a fraction; a centre at
        // 5000 of 10000 gives 0.5.
        return (float) viewPort.timebaseWidth / ScopeManager.getMemoryDepth();
    }

    public float getViewPortLeftRelativePos() {
        // The left edge of a 1000-sample window, clamped at 0; a centre at 300 gives 0.
        int left = viewPort.timebaseWidth - 500;
        return (float) (left < 0 ? 0 : left) / ScopeManager.getMemoryDepth();
    }

    public float getViewPortRightRelativePos() {
        // The right edge is capped at the memory depth; a centre at 9800 of 10000 gives 1.
        int right = viewPort.timebaseWidth + 500;
        return (float) (right > ScopeManager.getMemoryDepth() ? ScopeManager.getMemoryDepth() : right) / ScopeManager.getMemoryDepth();
    }

    public int getRefViewPortPos() {
        return this.viewPort.defaultWidth;
    }

    @Override
    public float getStartX() {
        return this.grid.startX;
    }

    @Override
    public float getEndX() {
        return this.grid.endX;
    }

    @Override
    public float getStartY() {
        return this.grid.startY;
    }

    @Override
    public float getEndY() {
        return this.grid.endY;
    }

    /**
     * selectedX and selectedSample are set by the trace loop and read by the cursor block in the
     * same frame; -1 means no pick.
     */
    public float selectedX;
    public int selectedSample;
    /**
     * Time of the previous frame, used only for the fps counter.
     */
    public long lastFrameMillis;

    public void syncViewPort() {
        ChannelController port = this.viewPort;
        // A zero centre is initialised from the time-scale percentage of memory depth; 50 percent
        // of 10000 gives 5000.
        if (port.timebaseWidth == 0) {
            float depth = ScopeManager.getMemoryDepth();
            port.setWidth((int) (ScopeManager.getTimeScale() / 100.0F * depth));
        }

        // While running, the centre follows the device's vertical offset when that offset is
        // nonzero and different. A sample value is then fetched at the horizontal position, and
        // ScopeManager is refreshed.
        if (ScopeManager.isRunning()) {
            GarnovoDevice dev = ScopeManager.device;
            int position = dev == null ? 0 : (int) dev.verticalOffset;
            ChannelController current = this.viewPort;
            if (current.timebaseWidth != position && position != 0) {
                current.setWidth(position);
                ScopeManager.getSampleValue((int) ScopeManager.getHorizontalPos());
                ScopeManager.refresh();
            }
        }
    }
}
