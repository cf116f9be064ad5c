package com.garnovo.idso1080.views;

import static com.garnovo.idso1080.views.ScopeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.ImageView;
import app.core.model.ConnectionState;
import app.core.model.VoltageScale;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import garnovo.scope.Channel;
import garnovo.scope.DemoGarnovoDevice;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import garnovo.scope.UsbScopeConnector;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.ScopeStandIn;

/**
 * The scope plugged in by USB (Wi-Fi not joined): its bulk endpoints carry the app's frames to the
 * stand-in scope.
 */
@RunWith(GarnovoTestRunner.class)
@Config(shadows = ShadowUsbScopeConnection.class)
public class UsbScopeTest {
    /**
     * Answers the app's frames; attach seeds its settings before the app connects, and the DMM and
     * DDS tests later change its amplitude to prove the traces still update.
     */
    private final ScopeStandIn scope = new ScopeStandIn();
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        // Null when a test fails before attach has built the activity.
        if (main != null) {
            main.pause().stop().destroy();
        }
        ScopeTestSupport.closeDevice(null);
        ShadowUsbScopeConnection.scope = null;
    }

    /** Lowest and highest code of the scope view's trace of channel ch. */
    private static int[] span(int ch) {
        // Reads the live trace of the shared scope view, so the result changes as frames arrive
        // and each await poll sees the latest one.
        Channel trace = MainFragment.scopeView.viewPort.traces[ch];
        // Starts inverted, so a trace with no present samples gives {255, 0}: a negative span that
        // never satisfies the awaits.
        int min = 255, max = 0;
        // Stops at the smaller of sampleCount and the buffer length, so a count larger than the
        // buffer cannot index past it.
        for (int i = 0; i < trace.sampleCount && i < trace.samples.length; i++) {
            // -10000 marks a point with no sample, and such points are left out of the span.
            if (trace.samples[i] != -10000) {
                min = Math.min(min, trace.samples[i]);
                max = Math.max(max, trace.samples[i]);
            }
        }
        return new int[] {min, max};
    }

    /** A scope with one vendor interface holding a bulk IN and a bulk OUT endpoint (@hide constructors). */
    private static UsbDevice scopeDevice() {
        // One vendor-specific interface whose two bulk endpoints carry the frames: 0x81 has the
        // USB direction bit set, so it is IN, and 0x01 is OUT, both with 512-byte packets.
        UsbInterface iface = new UsbInterface(0, 0, "scope", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "scope", 0x80, 50);
        config.setInterfaces(new Parcelable[] {iface});
        // build(serial) needs a reader; this one returns the same serial the builder is given.
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "STANDIN-0001";
            }
        };
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, UsbConstants.USB_CLASS_PER_INTERFACE,
                0, 0, "stand-in", "scope", "1.00", new UsbConfiguration[] {config}, "STANDIN-0001",
                false, false, false, false, false).build(serial);
    }

    /** Starts the app (the demo runs, no Wi-Fi gateway) and plugs the scope in. */
    private void attach() {
        // Installed before anything connects, so the shadowed USB connection has its peer from the
        // first frame.
        ShadowUsbScopeConnection.scope = scope;
        // Byte 4 of each frame names the item and byte 5 its value, the same items dso() reads
        // back. They are seeded here so the app has to read them on connect.
        scope.handle(new byte[] {0x55, 10, 0, 0, 4, 5, 0, 0, 0, 0});   // CH1 at 500 mV/div on the scope
        scope.handle(new byte[] {0x55, 10, 0, 0, 10, 7, 0, 0, 0, 0});  // CH2 at 2 V/div
        scope.handle(new byte[] {0x55, 10, 0, 0, 14, 14, 0, 0, 0, 0}); // 200 us/div
        // setup() runs the activity through create, start and resume; with no Wi-Fi gateway the
        // app falls back to the demo device, as the next line asserts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ScopeManager.device instanceof DemoGarnovoDevice);   // no Wi-Fi gateway: the demo runs

        UsbDevice device = scopeDevice();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with permission granted, so the app can open it without a
        // permission request.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // Delivers the attach intent to the running activity; the asserts right after it require
        // ScopeManager to have already switched from the demo to the USB connector.
        main.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));

        assertTrue(ScopeManager.device instanceof UsbScopeConnector);
        assertEquals(ConnectionState.Connected, ScopeManager.connectionState);
    }

    @Test
    public void attachedScopeConnectsReadsItsSettingsDrawsItsWaveAndTakesSettings() throws Exception {
        attach();
        // Kept so the asserts at the end check this device, even if ScopeManager.device is
        // replaced later.
        GarnovoDevice scopeDevice = ScopeManager.device;
        assertTrue(scopeDevice.readingEnabled);
        assertEquals(VoltageScale.Vdiv500mV, scopeDevice.channels[0].primaryRange);
        // the screens heard the demo before: the status bar and the link icon now follow the scope
        StatusBarFragment bar = (StatusBarFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.topStatusBarFragment);
        // Polls because the status bar updates through posted UI work; it must come to show the
        // seeded CH2 at 2 V/div and 200 us/div.
        await("the scope's settings in the status bar", 5000, () -> "CH2 2 V".equals(bar.channelButtons[1].getText().toString())
                && "200us".equals(bar.timeBaseSpinner.getSelectedItem().toString()));
        ImageView link = main.get().findViewById(R.id.connect_status_img);
        await("the link icon connected", 5000, () -> R.drawable.wifi_connected == shadowOf(link.getDrawable()).getCreatedFromResId());

        // CH1's 1 V sine at 500 mV/div: 2 div either side of its level, 125 of 200 = code 159
        // (the demo's wave before it spans some 30 codes)
        await("CH1's sine on the scope view", 20000, () -> span(0)[1] - span(0)[0] > 100);
        // 159 - 64 = 95 and 159 + 64 = 223, at 32 codes a division, each within 4 codes.
        assertEquals(159 - 64, span(0)[0], 4);
        assertEquals(159 + 64, span(0)[1], 4);

        main.get().findViewById(R.id.runButton).performClick();
        await("STOP on the scope", 5000, () -> scope.dso(12) == 0);
        assertFalse(scopeDevice.running);
    }

    /**
     * The function bar's DMM or DDS as the first tap after the attach (the settings the attach left to
     * be sent go out in that mode): the scope stays connected on that screen, and DSO brings its traces back.
     */
    private <T extends Activity> void firstTapAfterTheAttach(int button, int workMode, Class<T> screenClass,
            Predicate<T> readingShown) throws Exception {
        attach();
        // Tapped right after attach, while the settings from the attach are still waiting to be
        // sent, so they go out in the new work mode.
        main.get().findViewById(button).performClick();
        await("work mode " + workMode + " on the scope", 15000, () -> scope.workMode() == workMode);
        // An empty dataListeners list is taken to mean every queued setting has been written.
        await("the settings sent", 15000, () -> ScopeManager.device.dataListeners.isEmpty());
        assertEquals(ConnectionState.Connected, ScopeManager.connectionState);
        // Builds the screen from the intent the main activity started, because Robolectric records
        // that intent instead of launching the screen.
        ActivityController<T> screen = Robolectric.buildActivity(screenClass, shadowOf(main.get()).getNextStartedActivity()).setup();
        try {
            // readingShown tells, for each screen, when its first reading has arrived.
            await("the screen's reading", 15000, () -> readingShown.test(screen.get()));
            assertEquals(ConnectionState.Connected, ScopeManager.connectionState);
            ImageView link = screen.get().findViewById(R.id.connect_status_img);
            assertEquals(R.drawable.wifi_connected, shadowOf(link.getDrawable()).getCreatedFromResId());
            // DSO on this screen's function bar puts the scope back in work mode 0.
            screen.get().findViewById(R.id.button_dso).performClick();
            await("DSO mode on the scope", 5000, () -> scope.workMode() == 0);
        } finally {
            // Destroyed even when an assert fails, so the screen does not outlive the test.
            screen.pause().stop().destroy();
        }
        scope.amplitude = 0.5;   // CH1's sine now 1 div either side of its level: 32 codes
        // A span of 64 within 6 codes proves the traces follow the scope again after DSO, and are
        // not a picture left from before.
        await("new traces", 20000, () -> Math.abs(span(0)[1] - span(0)[0] - 64) <= 6);
        assertEquals(ConnectionState.Connected, ScopeManager.connectionState);
    }

    @Test
    public void dmmFirstAfterTheAttachKeepsTheScopeConnected() throws Exception {
        // Work mode 1; the DMM screen counts as showing a reading once its records list has an
        // entry.
        firstTapAfterTheAttach(R.id.button_dmm, 1, DmmActivity.class, dmm -> !dmm.records.isEmpty());
    }

    @Test
    public void ddsFirstAfterTheAttachKeepsTheScopeConnected() throws Exception {
        // Work mode 2; the DDS screen counts as showing a reading once its graph has values.
        firstTapAfterTheAttach(R.id.button_dds, 2, DdsActivity.class, dds -> dds.graphicView.values != null);
    }
}
