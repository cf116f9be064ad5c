/*
 * Drives the scope screen's controls through ScopeTouch and checks the results in three places:
 * the device state in ScopeManager.device, the status bar texts, and the scope view's traces.
 * ScopeTouch launches MainActivity and waits for the demo device to run. Each test gets a fresh
 * screen in launch and closes it in close, which also closes the device and resets the trigger
 * levels, so no device state carries over between tests. Clicks, drags and taps run on the main
 * looper, and results that arrive later are polled with await. autoSet and choose wrap the dialog
 * and popup steps that several assertions depend on.
 */
package com.garnovo.idso1080.views;

import static com.garnovo.idso1080.views.ScopeTouch.await;
import static com.garnovo.idso1080.views.ScopeTouch.drag;
import static com.garnovo.idso1080.views.ScopeTouch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import app.core.model.Coupling;
import app.core.model.ProbeRatio;
import app.core.model.Slope;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;
import app.core.model.VoltageScale;
import app.store.ChannelConfig;
import app.ui.toggle.TogglePresenter;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080api.HtMarkerView;
import garnovo.scope.Channel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The scope screen's controls on the demo device (CH1 a 1 Vpp sine, CH2 a 1 Vpp square, 1 kHz):
 * AUTO, and the markers dragged and tapped.
 */
@RunWith(GarnovoTestRunner.class)
public class ScopeControlsTest {

    ScopeTouch screen;
    GarnovoDevice device;

    @Before
    public void launch() {
        screen = new ScopeTouch();
        // This is read after the ScopeTouch constructor has waited for a running device, so it is
        // never null here, and it is the same device that close later closes.
        device = ScopeManager.device;
    }

    @After
    public void close() {
        // Needed after every test: it destroys the activity, closes the device and clears
        // ScopeManager, so the next launch builds a new demo device.
        screen.close();
    }

    /**
     * The click must show the auto-set dialog at once. The method then polls, for at most 5 s,
     * until that dialog hides, which marks the end of the search.
     */
    void autoSet() {
        screen.statusBar.autoButton.performClick();
        // The dialog is captured before the wait, so the lambda keeps checking this one instance
        // and not a later dialog.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        await("auto-set to end and close its dialog", () -> !wait.isShowing());
    }

    @Test
    public void autoSetPicksVoltsAndTimeBaseForTheSignal() {
        // from 2 V/div and 2 ms/div, where the sine spans exactly 2 divisions at 500 mV/div
        ChannelConfig.instance.setVoltageDiv(0, VoltageScale.Vdiv2V.ordinal());
        // Both values are stored as ordinals. A plain launch shows 500 mV and 500us, so starting
        // from 2 V/div and 2 ms/div makes the expected results a change made by AUTO rather than
        // the starting state.
        ChannelConfig.instance.setTimeBase(TimeBase.Tdiv2ms.ordinal());
        autoSet();
        assertEquals(VoltageScale.Vdiv500mV, device.channels[0].primaryRange);
        assertEquals(VoltageScale.Vdiv500mV, device.channels[1].primaryRange);
        assertEquals(TimeBase.Tdiv500us, device.timeBase);
        assertTrue(device.channels[0].enabled && device.channels[1].enabled);
        // The status bar is checked as well as the device, to show the chosen scale reached the
        // UI.
        assertEquals("CH1 500 mV", screen.statusBar.channelButtons[0].getText().toString());
        assertEquals("500us", screen.statusBar.timeBaseSpinner.getSelectedItem().toString());

        // a second AUTO searches again from the start
        ChannelConfig.instance.setVoltageDiv(1, VoltageScale.Vdiv5V.ordinal());
        autoSet();
        assertEquals(VoltageScale.Vdiv500mV, device.channels[1].primaryRange);
        Channel ch2 = MainFragment.scopeView.viewPort.traces[1];
        // The height is polled because the new range reaches the view only with later frames. A 1
        // Vpp trace spans about 62 levels at 500 mV/div, so 61 allows one level short.
        await("the square at 500 mV/div", () -> ch2.max - ch2.min >= 61);
    }

    @Test
    public void markerDragsMoveOffsetsTriggerPositionAndCursors() {
        MainFragment scope = screen.scope;
        // CH1 is the trigger source: the level follows its offset
        float offset = device.channels[0].primaryOffset;
        float level = device.trigger.triggerLevel;
        drag(scope.ch1Marker, 0, -40);
        // The drag is 40 pixels upward, and the offset must rise by more than 20, so up is
        // positive in offset units.
        float moved = device.channels[0].primaryOffset - offset;
        assertTrue("CH1 offset up " + moved, moved > 20);
        // With CH1 as trigger source, the level moves by the same amount as the offset, within
        // 0.01.
        assertEquals(level + moved, device.trigger.triggerLevel, 0.01);
        // The comparison uses ==, so the view must hold exactly the offset the device has, not a
        // nearby value.
        await("CH1 moved in the scope view", () -> MainFragment.scopeView.viewPort.ch1Position == device.channels[0].primaryOffset);

        // Dragging the dashed trigger marker 30 pixels down must lower the level by more than 10
        // from where the CH1 drag left it. The marker then has to agree with the device within
        // 0.5.
        drag(scope.dashedYMarker, 0, 30);
        assertTrue(device.trigger.triggerLevel < level + moved - 10);
        assertEquals(device.trigger.triggerLevel, scope.dashedYMarker.getPosition(), 0.5);

        // the position marker starts in the middle; a quarter of the frame to the right is 75 %
        assertEquals(50, scope.xPositionMarker.getPosition(), 3);
        // A quarter of the graph's width in pixels, starting from 50 %, gives 50 + 25 = 75, within
        // 3.
        drag(scope.xPositionMarker, scope.graphView.getWidth() / 4f, 0);
        assertEquals(75, device.trigger.horizontalPosition, 3);

        // cursors on (cursor menu): shown inside the frame, 4 divisions and 5 divisions apart
        new TogglePresenter(null).applyToggle(true);
        await("cursors", () -> scope.firstXCursor.getVisibility() == View.VISIBLE);
        // At 500 mV/div, 4 divisions is 2 V. At 500 us/div, 5 divisions is 2.5 ms, and 1 / 2.5 ms
        // = 400 Hz.
        assertEquals("2 V  2.5 ms  400 Hz", scope.cursorInfoText.getText().toString());
        // one X cursor to the far edge
        drag(scope.secondXCursor, scope.graphView.getWidth(), 0);
        // Dragging by the full width pushes the cursor to the frame's edge, where its position is
        // 0. The X span halves from 2.5 ms to 1.25 ms, giving 1 / 1.25 ms = 800 Hz. The volts stay
        // the same because only an X cursor moved.
        assertEquals(0, scope.secondXCursor.getPosition(), 0.5);
        assertEquals("2 V  1.25 ms  800 Hz", scope.cursorInfoText.getText().toString());
    }

    static PopupWindow popup() {
        // Returns the popup most recently shown by the application. Callers use it straight after
        // a click, so it is the popup that click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the button of the quick settings that opens a choice, then the choice. */
    static void choose(Button setting, int choice) {
        setting.performClick();
        PopupWindow choices = popup();
        // The choice is looked up in the choices popup's own content, not in the popup that holds
        // the setting button.
        choices.getContentView().findViewById(choice).performClick();
        assertFalse(choices.isShowing());
    }

    @Test
    public void markerTapsOpenQuickSettings() {
        MainFragment scope = screen.scope;
        HtMarkerView ch1 = scope.ch1Marker;
        // (5, 5) is a point inside the marker. tap idles 400 ms after lifting, so the gesture is
        // confirmed as a single tap before the popup is read.
        tap(ch1, 5, 5);
        View channel = popup().getContentView();
        Button coupling = channel.findViewById(R.id.ch_quick_settings_coupling_button);
        Button probe = channel.findViewById(R.id.ch_quick_settings_probe_button);
        assertEquals("AC", coupling.getText().toString());
        choose(coupling, R.id.coupling_layout_gnd);
        assertEquals(Coupling.GND, device.channels[0].coupling);
        // The marker view must show the new coupling, not only the device.
        assertEquals(Coupling.GND, ch1.getInputCoupling());
        assertEquals("GND", coupling.getText().toString());
        choose(probe, R.id.probe_layout_x10);
        assertEquals(ProbeRatio.X10, device.channels[0].primaryGain);
        // The X10 probe scales the displayed range: 500 mV × 10 = 5 V.
        assertEquals("CH1 5 V", screen.statusBar.channelButtons[0].getText().toString());

        tap(scope.dashedYMarker, 5, 5);
        View trigger = popup().getContentView();
        Button sweep = trigger.findViewById(R.id.trigger_quick_settings_sweep_button);
        Button source = trigger.findViewById(R.id.trigger_quick_settings_source_button);
        Button slope = trigger.findViewById(R.id.trigger_quick_settings_slope_button);
        assertEquals("Auto CH1 Rising", sweep.getText() + " " + source.getText() + " " + slope.getText());
        choose(sweep, R.id.trigger_quick_settings_sweep_normal);
        choose(source, R.id.trigger_quick_settings_source_ch2);
        choose(slope, R.id.trigger_quick_settings_slope_falling);
        assertEquals(TriggerMode.Normal, device.trigger.triggerMode);
        // The trigger channel is zero-based, so CH2 is 1.
        assertEquals(1, device.trigger.triggerChannel);
        assertEquals(Slope.Falling, device.trigger.triggerSlope);
        // The scope view must follow the same source as the device.
        assertEquals(1, MainFragment.scopeView.getTriggerSource());
        assertEquals("Normal CH2 Falling", sweep.getText() + " " + source.getText() + " " + slope.getText());
    }
}
