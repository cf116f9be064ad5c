/*
 * Launches MainActivity once per instance, finds the main and status bar fragments, and waits
 * until ScopeManager holds a running device. The field initializers run before the constructor
 * body, so the activity is already set up when that wait starts. Touches are built by event as
 * finger MotionEvents from the touchscreen, then dispatched straight to a view. The main looper is
 * idled between steps so handlers and timers move on. close undoes the launch and resets the
 * trigger levels in ChannelConfig.instance, which outlives the activity.
 */
package com.garnovo.idso1080.views;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import app.store.ChannelConfig;
import com.garnovo.idso1080.R;
import garnovo.scope.ScopeManager;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scope screen on the demo device, touched as a user does: clicks, and drags, taps and pinches
 * sent to the views as MotionEvents.
 */
public class ScopeTouch {
    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainFragment scope = (MainFragment) activity.get().getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    public final StatusBarFragment statusBar =
            (StatusBarFragment) activity.get().getSupportFragmentManager().findFragmentById(R.id.topStatusBarFragment);

    public ScopeTouch() {
        await("the demo device", () -> ScopeManager.device != null && ScopeManager.device.running);
    }

    public void close() {
        activity.pause().stop().destroy();
        ScopeManager.device.close();
        ScopeManager.device = null;
        ScopeManager.connectionState = null;
        // Every entry of the shared trigger levels is reset to -1, so one test's levels do not
        // reach the next test.
        Arrays.fill(ChannelConfig.instance.triggerLevels, -1f);
    }

    /** Runs the main looper until the condition holds; at most 5 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            // Fails with what as the message once 5 s of System.nanoTime time have passed.
            assertTrue(what, System.nanoTime() < end);
            // Advances the looper by 50 ms and then sleeps 20 ms of real time, so work from other
            // threads can arrive.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
        // A final idle runs whatever the condition's change posted.
        ShadowLooper.idleMainLooper();
    }

    static MotionEvent event(long downTime, int action, float... xy) {
        // xy holds x, y pairs in the view's pixels. An odd last value is ignored, and each
        // pointer's id is its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // All events of one gesture share downTime, and the event time is the current uptime. The
        // remaining arguments set no meta state or buttons and a precision of 1 on both axes.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Touches down at the points (x, y pairs), moves each by its (dx, dy) in ten steps, then lifts:
     * one point drags, two pinch.
     */
    public static void move(View view, float[] from, float... by) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, from[0], from[1]));
        if (from.length > 2) {
            // The pointer index 1 is shifted into the action, so this second down is for the
            // second point. The event carries all the points.
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from));
        }
        float[] at = from.clone();
        for (int step = 1; step <= 10; step++) {
            // Advances about one display frame (16 ms) before each step.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Linear steps: with dy 30, step 5 moves by 30 × 5 / 10 = 15.
            for (int i = 0; i < at.length; i++) at[i] = from[i] + by[i] * step / 10;
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at));
        }
        if (from.length > 2) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at[0], at[1]));
        ShadowLooper.idleMainLooper();
    }

    /** Drags a marker by (dx, dy). */
    public static void drag(View marker, float dx, float dy) {
        // Starts from the marker's center, so dx and dy are relative to that center.
        move(marker, new float[] {marker.getWidth() / 2f, marker.getHeight() / 2f}, dx, dy);
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        // Holds the press for 50 ms of looper time before lifting.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
        // Idles 400 ms after lifting, so the tap is confirmed as single before the caller reads
        // its result.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
