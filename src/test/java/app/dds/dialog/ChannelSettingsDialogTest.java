/*
 * Drives the channel settings dialog through a ScopeTouch screen that is created before the test
 * and closed after it. It checks that the voltage scale, the bandwidth limit and the enable switch
 * reach the device channels, the status bar and the scope view's traces. Device changes are
 * asserted at once, while trace changes are polled because frames arrive asynchronously.
 */
package app.dds.dialog;

import static com.garnovo.idso1080.views.ScopeTouch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.core.model.VoltageScale;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080.views.ScopeTouch;
import garnovo.scope.Channel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * The channel settings dialog that the status bar's CH1/CH2 buttons open, on the demo device.
 */
@RunWith(GarnovoTestRunner.class)
public class ChannelSettingsDialogTest {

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
    public void settingsReachTheDeviceAndTheScopeView() {
        GarnovoDevice device = ScopeManager.device;
        // Clicking CH2's button opens the dialog as a fragment tagged ref_dialog. Idling the main
        // looper lets that transaction commit before the fragment is looked up.
        screen.statusBar.channelButtons[1].performClick();
        ShadowLooper.idleMainLooper();
        ChannelSettingsDialog dialog = (ChannelSettingsDialog) screen.activity.get().getSupportFragmentManager()
                .findFragmentByTag("ref_dialog");
        assertTrue(dialog.getDialog().isShowing());
        // channelIndex is zero-based, so 1 is CH2, and the spinner starts at 500mV.
        assertEquals(1, dialog.channelIndex);
        assertEquals("500mV", dialog.voltageSpinner.getSelectedItem().toString());

        // CH2 at 1 V/div: its 1 Vpp square spans one division (31 codes)
        dialog.voltageSpinner.setSelection(VoltageScale.Vdiv1V.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(VoltageScale.Vdiv1V, device.channels[1].primaryRange);
        assertEquals("CH2 1 V", screen.statusBar.channelButtons[1].getText().toString());
        Channel ch2 = MainFragment.scopeView.viewPort.traces[1];
        // The trace's max minus its min should be about 31 codes for one division, with one code
        // of slack either way. The value is polled until a frame at the new scale has been drawn.
        await("the square at 1 V/div", () -> Math.abs(ch2.max - ch2.min - 31) <= 1);

        dialog.bwLimitSwitch.performClick();
        // Only CH2's flag changes, because the dialog edits the channel it currently shows.
        assertTrue(device.channels[1].bandwidthLimited);
        assertFalse(device.channels[0].bandwidthLimited);

        // the CH1 row shows CH1's settings; its switch turns CH1 off
        dialog.channelLayouts[0].performClick();
        ShadowLooper.idleMainLooper();
        // Selecting the CH1 row reloads the spinner and the switch with CH1's own values. That is
        // why the bandwidth switch reads off even though CH2's switch was just turned on.
        assertEquals("500mV", dialog.voltageSpinner.getSelectedItem().toString());
        assertFalse(dialog.bwLimitSwitch.isChecked());
        dialog.channelSwitches[0].performClick();
        ShadowLooper.idleMainLooper();
        // The device flag and the marker change as soon as the looper idles. The view's trace flag
        // follows on a later frame, which is why it is awaited.
        assertFalse(device.channels[0].enabled);
        assertEquals(View.INVISIBLE, screen.scope.ch1Marker.getVisibility());
        await("CH1 off in the scope view", () -> !MainFragment.scopeView.viewPort.traces[0].enabled);
    }
}
