package com.garnovo.idso1080.views;

import static com.garnovo.idso1080.views.ScopeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import app.core.model.ConnectionState;
import app.core.model.Coupling;
import app.core.model.DisplayMode;
import app.core.model.ProbeRatio;
import app.core.model.Slope;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;
import app.core.model.VoltageScale;
import app.store.ChannelConfig;
import app.ui.capturemode.CaptureModePresenter;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import garnovo.scope.Channel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import garnovo.scope.UsbScopeConnector;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.ScopeStandIn;

/**
 * The scope screen with Wi-Fi joined to the scope's access point: the gateway (127.0.0.1 here) is the
 * stand-in scope on port 8899, reached through the app's own connector.
 */
@RunWith(GarnovoTestRunner.class)
public class WifiScopeTest {
    private ScopeStandIn scope;
    private ActivityController<MainActivity> main;

    @Before
    public void joinTheScopesWifi() throws IOException {
        scope = ScopeTestSupport.joinTheScopesWifi();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ScopeTestSupport.closeDevice(scope);
    }

    private void openScopeScreen() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() should produce the connector within a second; over Wi-Fi it is still a
        // UsbScopeConnector.
        await("the Wi-Fi scope's connector", 1000, () -> ScopeManager.device != null);
        assertTrue(ScopeManager.device instanceof UsbScopeConnector);
        GarnovoDevice device = ScopeManager.device;
        // readingEnabled turns true once the scope's settings have been read.
        await("the scope's settings", 10000, () -> device.readingEnabled);
        // the screen takes the settings in (its time base spinner writes its selection back)
        long settled = System.currentTimeMillis() + 500;
        // Needs both conditions: at least 500 ms for the spinner's write-back to be posted, and no
        // pending data listeners. Tests therefore start from a screen that has stopped writing.
        await("the screen to settle", 5000, () -> System.currentTimeMillis() > settled && device.dataListeners.isEmpty());
    }

    /** Trace points of the scope view's channel (samples present), and their span in codes. */
    private static int[] trace(int ch) {
        // Same walk as the USB test's span, plus a count of present points, so callers can tell a
        // filled trace from a sparse one.
        Channel trace = MainFragment.scopeView.viewPort.traces[ch];
        // min starts high and max low, so a trace with no present points gives {0, 255, 0}.
        int points = 0, min = 255, max = 0;
        for (int i = 0; i < trace.sampleCount && i < trace.samples.length; i++) {
            if (trace.samples[i] != -10000) {
                points++;
                min = Math.min(min, trace.samples[i]);
                max = Math.max(max, trace.samples[i]);
            }
        }
        return new int[] {points, min, max};
    }

    @Test
    public void scopeScreenConnectsReadsTheScopeDrawsItsWaveAndWritesSettings() throws Exception {
        // the scope's own settings before the app connects: CH1 at 500 mV/div, trigger level 80 of 200
        scope.handle(new byte[] {0x55, 10, 0, 0, 4, 5, 0, 0, 0, 0});
        scope.handle(new byte[] {0x55, 10, 0, 0, 20, 80, 0, 0, 0, 0});
        openScopeScreen();

        GarnovoDevice device = ScopeManager.device;
        assertEquals(ConnectionState.Connected, ScopeManager.connectionState);
        // 80 of 200 scaled to 255 is 102, checked within 1.
        assertEquals(80 / 200f * 255, device.trigger.triggerLevel, 1);
        assertEquals(VoltageScale.Vdiv500mV, device.channels[0].primaryRange);

        // CH1's 1 V sine at 500 mV/div: 2 div either side of its level, 125 of 200 = code 159
        await("CH1's sine on the scope view", 5000, () -> trace(0)[0] >= 1000);
        // Read once after the wait, so the point count and both bounds come from the same frame.
        int[] ch1 = trace(0);
        // Expects 95 and 223, each within 4 codes.
        assertEquals(159 - 64, ch1[1], 4);
        assertEquals(159 + 64, ch1[2], 4);

        // 200 ms/div from Normal: the scope goes to Scan, and the view draws the sweep as it grows,
        // CH2's square (1 V/div, level 75 of 200 = code 96, +-32) on its own trace from the first sweep
        scope.freqHz = 2;
        StatusBarFragment bar = (StatusBarFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.topStatusBarFragment);
        // Selecting a spinner item is how the app writes the time base here; 200 ms/div is the
        // setting that turns Normal into Scan.
        bar.timeBaseSpinner.setSelection(TimeBase.Tdiv200ms.ordinal());
        await("Scan on the view", 8000, () -> MainFragment.scopeView.viewPort.displayMode == DisplayMode.Scan);
        Channel[] traces = MainFragment.scopeView.viewPort.traces;
        // Each pass clones the samples and waits for a different array, so three passes need three
        // changed frames in a row.
        for (int frame = 0; frame < 3; frame++) {
            short[] before = traces[0].samples.clone();
            await("the sweep growing on the view", 5000, () -> !Arrays.equals(before, traces[0].samples));
        }
        // Every CH2 point must be missing (-10000) or within 4 codes of 96 + 32 = 128 or 96 - 32 =
        // 64, so no CH1 sample ends up in CH2's trace.
        for (short code : traces[1].samples) {
            assertTrue("CH2 code " + code, code == -10000 || Math.abs(Math.abs(code - 96) - 32) <= 4);
        }

        main.get().findViewById(R.id.runButton).performClick();
        await("STOP on the scope", 5000, () -> scope.dso(12) == 0);
        assertFalse(device.running);
    }

    @Test
    public void autoSetPicksVoltsAndTimeBaseOnTheScope() throws Exception {
        // from 2 V/div and 2 ms/div; the 1 V sine and square (1 kHz) then span 2 divisions at 1 V/div,
        // inside auto-set's 2 to 5 for two channels, and it steps each reading the scope's samples
        scope.handle(new byte[] {0x55, 10, 0, 0, 4, (byte) VoltageScale.Vdiv2V.ordinal(), 0, 0, 0, 0});
        scope.handle(new byte[] {0x55, 10, 0, 0, 14, (byte) TimeBase.Tdiv2ms.ordinal(), 0, 0, 0, 0});
        openScopeScreen();
        main.get().findViewById(R.id.autoButton).performClick();
        // Auto-set shows a wait dialog at once and closes it when it ends, so whether the dialog
        // is showing is the end signal.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // its settings read-back after the capture mode takes most of this
        await("auto-set to end and close its dialog", 10000, () -> !wait.isShowing());
        assertEquals(VoltageScale.Vdiv1V.ordinal(), scope.dso(4));
        assertEquals(VoltageScale.Vdiv1V.ordinal(), scope.dso(10));
        assertEquals(TimeBase.Tdiv500us.ordinal(), scope.dso(14));
    }

    @Test
    public void eachSettingReachesItsItemAndCaptureModesKeepTheirWaves() throws Exception {
        openScopeScreen();
        ChannelConfig config = ChannelConfig.instance;
        ScopeManager.setMemoryDepth(6144);
        config.setCoupling(0, Coupling.AC);
        config.setProbeRatio(1, ProbeRatio.X10);
        config.setVoltageDiv(0, VoltageScale.Vdiv200mV.ordinal());
        config.setChannelOffset(1, 100);
        config.setTriggerLevel(140);
        config.setTriggerChannel(1);
        config.setTriggerMode(TriggerMode.Normal);
        config.commit();
        config.setTriggerSlope(Slope.Falling);
        // the status bar's updates posted meanwhile carry the old time base, and its spinner
        // writes what it is set to back to the scope: let them run before the new time base
        ShadowLooper.idleMainLooper();
        config.setTimeBase(TimeBase.Tdiv1ms.ordinal());
        config.setBandwidthLimit(0, true);
        config.setChannelEnabled(1, false);
        ScopeManager.setHorizontalPos(70);
        // 70% of a 6144 record, in the scope's units of 1200 samples around the middle (150); the
        // depth's own H-pos write may already carry it, so also wait for CH2 off, written just
        // before the last H-pos (the scope takes the frames in order)
        await("the settings on the scope", 8000, () -> scope.dso(6) == 0 && scope.dso(15) == 457);

        int[][] items = {
                {25, 1},     // depth 6144
                {1, 0},      // CH1 coupling AC
                {8, 1},      // CH2 probe x10
                {7, 1},      // CH2 coupling as it was (DC)
                {2, 0},      // CH1 probe as it was (x1)
                {4, 4},      // CH1 200 mV/div
                {11, 78},    // CH2 level 100 of 255 -> 78 of 200
                {20, 109},   // trigger level 140 of 255 -> 109 of 200
                {16, 1}, {18, 1}, {17, 1},      // trigger source CH2, Normal sweep, falling slope
                {14, TimeBase.Tdiv1ms.ordinal()},
                {3, 1}, {6, 0},                 // CH1 bandwidth limit, CH2 off
        };
        for (int[] item : items) {
            // The message names the item, so a failure shows which setting went wrong.
            assertEquals("item " + item[0], item[1], scope.dso(item[0]));
        }

        // Roll and Scan: the app reads the scope's settings back after writing the mode (the
        // trigger level changed on the scope shows when), keeps the mode and draws its samples
        AtomicInteger frames = new AtomicInteger();
        // A dynamic proxy acts as a ScopeListener that only counts onRefresh. It answers equals by
        // identity so the listener list can match it, and returns null from every other method.
        ScopeManager.device.listeners.add((ScopeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ScopeListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRefresh")) {
                        frames.incrementAndGet();
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        scope.freqHz = 2;
        // Created with null and used only to call setCaptureMode.
        CaptureModePresenter captureMode = new CaptureModePresenter(null);
        int[] modes = {1, 2};
        for (int mode : modes) {
            int level = 40 + 10 * mode;
            scope.handle(new byte[] {0x55, 10, 0, 0, 20, (byte) level, 0, 0, 0, 0});
            captureMode.setCaptureMode(mode);
            // The app's level turning into (int)(50 / 200f * 255) = 63, or 76 for 60, shows that
            // it read the settings back after writing the mode.
            await("capture mode " + mode + " read back", 8000,
                    () -> (int) ScopeManager.device.trigger.triggerLevel == (int) (level / 200f * 255));
            assertEquals(mode, scope.dso(13));
            // Reset after the read-back, so the two refreshes counted next both happen in the new
            // mode.
            frames.set(0);
            await("samples in capture mode " + mode, 5000, () -> frames.get() >= 2);
            // The device must keep the mode it wrote rather than lose it in the read-back.
            assertEquals(mode, ScopeManager.device.captureMode.ordinal());
            assertTrue(trace(0)[0] > 0);
        }
    }

    @Test
    public void functionBarSwitchesTheScopesWorkModeAndScreenAndTheLinkIconFollows() throws Exception {
        openScopeScreen();
        ImageView link = main.get().findViewById(R.id.connect_status_img);
        // Checked at the start, so the check after DMM and DDS shows whether the icon changed.
        assertEquals(R.drawable.wifi_connected, shadowOf(link.getDrawable()).getCreatedFromResId());

        main.get().findViewById(R.id.button_dmm).performClick();
        await("DMM mode on the scope", 5000, () -> scope.workMode() == 1);
        // The tap starts DmmActivity through an intent that Robolectric records instead of
        // launching.
        Intent dmm = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DmmActivity.class.getName(), dmm.getComponent().getClassName());

        // the DMM screen's bar: DSO goes back to the scope screen under it
        ActivityController<DmmActivity> dmmScreen = Robolectric.buildActivity(DmmActivity.class, dmm).setup();
        try {
            dmmScreen.get().findViewById(R.id.button_dso).performClick();
            await("DSO mode on the scope", 5000, () -> scope.workMode() == 0);
            // DSO finishes the DMM screen, so the scope screen under it shows again.
            assertTrue(dmmScreen.get().isFinishing());
        } finally {
            dmmScreen.pause().stop().destroy();
        }
        // Sampling must resume in DSO, with the device running and work type 0.
        await("samples again", 5000, () -> ScopeManager.device.running && ScopeManager.device.workType == 0);

        main.get().findViewById(R.id.button_dds).performClick();
        await("DDS mode on the scope", 5000, () -> scope.workMode() == 2);
        Intent dds = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DdsActivity.class.getName(), dds.getComponent().getClassName());
        // Still connected after the switch to DDS, so a work-mode change must not show as a
        // disconnect.
        assertEquals(R.drawable.wifi_connected, shadowOf(link.getDrawable()).getCreatedFromResId());
    }
}
