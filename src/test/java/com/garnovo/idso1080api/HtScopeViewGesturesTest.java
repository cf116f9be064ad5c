/*
 * Drives touch gestures on the scope screen's HtScopeView through ScopeTouch and checks that each
 * one reaches the demo device or ScopeManager. A single test runs pan, tap, vertical pinch and
 * horizontal pinch in turn on the same view, so each step starts from the state the previous one
 * left. launch and close open and shut the screen around the test.
 */
package com.garnovo.idso1080api;

import static com.garnovo.idso1080.views.ScopeTouch.move;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.views.ScopeTouch;
import garnovo.scope.ChannelController;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Gestures on the scope view of the scope screen (demo device), on a landscape screen wide enough to pinch.
 */
@RunWith(GarnovoTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HtScopeViewGesturesTest {

    ScopeTouch screen;

    @Before
    public void launch() {
        screen = new ScopeTouch();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void panPinchAndTapReachTheDevice() {
        GarnovoDevice device = ScopeManager.device;
        HtScopeView view = screen.scope.graphView;
        float w = view.getWidth(), h = view.getHeight();

        // pan left: the window moves right through the record, and the horizontal position (%) with it
        int window = view.viewPort.timebaseWidth;
        move(view, new float[] {w * 3 / 4, h / 2}, -w / 4, 0);
        assertTrue(view.viewPort.timebaseWidth > window);
        // The horizontal position follows the window; for example, a timebaseWidth of 3072 in a
        // 6144 record is 50 %.
        assertEquals(100f * view.viewPort.timebaseWidth / ScopeManager.getMemoryDepth(), device.trigger.horizontalPosition, 0.5);

        // a tap in CH2's band selects CH2, whose band the view then highlights
        ChannelController port = view.viewPort;
        // Halfway between the top and bottom edges of CH2's band, so the tap lands inside it.
        float y = (port.bottomOf(1) + port.topOf(1)) / 2f;
        ScopeTouch.tap(view, w / 2, y);
        assertEquals(1, device.selectedChannel);
        // The view's settings follow the selection, with 1 as the bottom position.
        assertEquals(1, port.settings.getBottomPos());

        // vertical pinch in stops, spreading runs again
        move(view, new float[] {w / 2, 5, w / 2, h - 5}, 0, h / 3, 0, -h / 3);
        assertFalse(device.running);
        // The run toggle is checked while the device is stopped.
        assertTrue(screen.statusBar.runToggle.isChecked());
        // Fingers 180 px apart around the middle, each moving h / 3 outward: a spread.
        move(view, new float[] {w / 2, h / 2 - 90, w / 2, h / 2 + 90}, 0, -h / 3, 0, h / 3);
        assertTrue(device.running);

        // horizontal pinch in holds the display, spreading releases it
        move(view, new float[] {10, h / 2, w - 10, h / 2}, w / 4, 0, -w / 4, 0);
        assertTrue(ScopeManager.isHoldEnabled());
        move(view, new float[] {w / 4, h / 2, w * 3 / 4, h / 2}, -w / 4, 0, w / 4, 0);
        assertFalse(ScopeManager.isHoldEnabled());
    }
}
