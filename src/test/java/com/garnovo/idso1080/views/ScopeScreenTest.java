/*
 * Launches MainActivity under Robolectric for each test, finds the status bar fragment and waits
 * for a first frame. Traces are then read through the static MainFragment.scopeView. awaitFrame
 * and crossings turn the view's sample arrays into checks of amplitude and frequency. A frame
 * counts as new once CH1's samples differ from a snapshot taken before waiting. crossings counts
 * side changes around a channel position, with a dead band. close tears the activity down and
 * clears ScopeManager's device and connection state, so the next test starts a new device.
 */
package com.garnovo.idso1080.views;

import static app.menu.MenuDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import app.core.model.TimeBase;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import garnovo.scope.Channel;
import garnovo.scope.ScopeManager;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scope screen on the demo device, driven as a user does: launch, RUN/STOP, time base spinner.
 */
@RunWith(GarnovoTestRunner.class)
public class ScopeScreenTest {

    ActivityController<MainActivity> controller;
    StatusBarFragment statusBar;

    @Before
    public void launch() {
        // setup() brings the activity to the resumed state, so the fragments and the static scope
        // view exist when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        statusBar = (StatusBarFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.topStatusBarFragment);
        // Every test therefore starts with at least one full frame in the view.
        awaitFrame();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The static fields are cleared so that one test's closed device is not seen by the next
        // test.
        ScopeManager.device.close();
        ScopeManager.device = null;
        ScopeManager.connectionState = null;
    }

    /** Waits for a new frame of the demo device to reach the scope view, and returns CH1 and CH2 as the view holds them. */
    static short[][] awaitFrame() {
        // A copy is taken so that a new frame written into the same array still counts as a
        // change.
        short[] before = MainFragment.scopeView.viewPort.traces[0].samples.clone();
        await("a frame in the scope view", () -> {
            Channel ch1 = MainFragment.scopeView.viewPort.traces[0];
            // An empty trace or a flat one (max equal to min) is not accepted as a frame.
            return ch1.sampleCount > 0 && ch1.max > ch1.min && !Arrays.equals(before, ch1.samples);
        });
        Channel[] traces = MainFragment.scopeView.viewPort.traces;
        // Each trace is cut to sampleCount, because only that many samples of the array hold the
        // frame.
        return new short[][] {
                Arrays.copyOf(traces[0].samples, traces[0].sampleCount),
                Arrays.copyOf(traces[1].samples, traces[1].sampleCount)};
    }

    /** Times the trace crosses its channel position (the sine's and the square's middle), past the dither. */
    static int crossings(short[] trace, float position) {
        int count = 0;
        int side = 0;
        for (short level : trace) {
            // Levels within ±5 of the position keep the previous side, so dither near the middle
            // is not counted. side starts at 0, so the first side decided is not a crossing. For
            // example, with position 100, the levels 120, 103, 90 give side 1, then 1 (103 is
            // inside the band), then -1: one crossing.
            int now = level > position + 5 ? 1 : level < position - 5 ? -1 : side;
            if (side != 0 && now != side) count++;
            side = now;
        }
        return count;
    }

    @Test
    public void launchDrawsSineAndSquareFromTheDemoDevice() {
        short[][] frame = awaitFrame();
        assertEquals("DemoGarnovoDevice", ScopeManager.device.getClass().getSimpleName());
        assertTrue(ScopeManager.device.running);
        // The view's channel offset must be at least 1.
        assertTrue(MainFragment.scopeView.viewPort.channelOffset >= 1);

        // CH1: a sine of 1 Vpp at 500 mV/div (62 levels), many levels between its peaks;
        // 1 kHz at 500 us/div and 100 samples a division: 2 crossings every 200 samples
        float ch1 = MainFragment.scopeView.viewPort.ch1Position;
        Channel sine = MainFragment.scopeView.viewPort.traces[0];
        assertEquals(62, sine.max - sine.min, 3);
        // More than 40 distinct levels is what tells the sine apart from the two-level square.
        assertTrue(Arrays.stream(toInts(frame[0])).distinct().count() > 40);
        // For example, 1000 samples must give 10 crossings. The ±3 allows for partial cycles at
        // the frame's ends.
        assertEquals(frame[0].length / 100, crossings(frame[0], ch1), 3);

        // CH2: a square, every sample on one of its two levels, same rate
        float ch2 = MainFragment.scopeView.viewPort.ch2Position;
        for (short level : frame[1]) {
            // Half of the 62-level span is 31, so every sample must lie 29 to 33 levels from the
            // channel position, above or below it.
            assertTrue("square level " + level, Math.abs(Math.abs(level - ch2) - 31) <= 2);
        }
        assertEquals(frame[1].length / 100, crossings(frame[1], ch2), 3);

        // the status bar: the channels' V/div and the time base
        assertEquals("CH1 500 mV", statusBar.channelButtons[0].getText().toString());
        assertEquals("CH2 500 mV", statusBar.channelButtons[1].getText().toString());
        assertEquals("500us", statusBar.timeBaseSpinner.getSelectedItem().toString());
    }

    @Test
    public void runStopFreezesAndResumesTheTraces() throws InterruptedException {
        statusBar.runToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ScopeManager.device.running);
        // The toggle being checked means stopped.
        assertTrue(statusBar.runToggle.isChecked());

        // The first sleep lets any frame already in flight land before the snapshot. The next 500
        // ms must then bring no change at all.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        short[] frozen = MainFragment.scopeView.viewPort.traces[0].samples.clone();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(frozen, MainFragment.scopeView.viewPort.traces[0].samples);

        statusBar.runToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ScopeManager.device.running);
        assertFalse(statusBar.runToggle.isChecked());
        // Resuming must bring new frames again.
        awaitFrame();
    }

    @Test
    public void timeBaseSpinnerSetsTheDeviceAndTheTraces() throws InterruptedException {
        // selections in the first two seconds after the status bar is made are dropped
        Thread.sleep(Math.max(0, statusBar.createdAtMillis + 2100 - System.currentTimeMillis()));
        TimeBaseSpinner spinner = statusBar.timeBaseSpinner;
        spinner.performClick();
        ListAdapter entries = (ListAdapter) spinner.getAdapter();
        // demo: 2 ms/div is the last entry to pick
        assertTrue(entries.isEnabled(TimeBase.Tdiv2ms.ordinal()));
        assertFalse(entries.isEnabled(TimeBase.Tdiv5ms.ordinal()));
        assertFalse(entries.isEnabled(TimeBase.Tdiv500s.ordinal()));

        // a tap on the 1 ms entry of the open list
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(spinner, "mPopup")).getListView();
        int position = TimeBase.Tdiv1ms.ordinal();
        // This passes the entry's position and id as a user's tap would. The first child is given
        // only because the call needs a view.
        list.performItemClick(list.getChildAt(0), position, entries.getItemId(position));
        // The device takes the new time base asynchronously, so it is polled.
        await("time base on the device", () -> ScopeManager.device.timeBase == TimeBase.Tdiv1ms);
        assertEquals("1ms", spinner.getSelectedItem().toString());

        // 1 kHz at 1 ms/div: 2 crossings every 100 samples
        awaitFrame();
        short[][] frame = awaitFrame();
        // For example, 1000 samples must give 20 crossings.
        assertEquals(2 * frame[1].length / 100, crossings(frame[1], MainFragment.scopeView.viewPort.ch2Position), 3);
    }

    static int[] toInts(short[] values) {
        // Widens to int because Arrays.stream has no short[] overload. This lets the test count
        // distinct levels.
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) ints[i] = values[i];
        return ints;
    }
}
