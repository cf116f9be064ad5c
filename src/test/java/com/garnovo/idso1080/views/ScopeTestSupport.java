package com.garnovo.idso1080.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import garnovo.scope.DemoGarnovoDevice;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import garnovo.scope.UsbScopeConnector;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.ScopeStandIn;

/** What the tests against the scope's device share: the stand-in on Wi-Fi, the device's end, waiting. */
public final class ScopeTestSupport {
    private ScopeTestSupport() {
    }

    /**
     * Starts the stand-in scope on port 8899 and joins its Wi-Fi: the gateway, where the app looks
     * for the scope, is 127.0.0.1.
     */
    public static ScopeStandIn joinTheScopesWifi() throws IOException {
        ScopeStandIn scope;
        try {
            scope = ScopeStandIn.start(8899);
        } catch (BindException e) {
            // A taken port becomes a test failure that names the port and keeps the bind error as
            // its cause.
            throw new AssertionError("port 8899 is taken; the Wi-Fi scope stand-in needs it", e);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;   // 127.0.0.1, low byte first
        // From here on, the WifiManager in the test reports this gateway.
        shadowOf(wifi).setDhcpInfo(dhcp);
        return scope;
    }

    /**
     * Closes the device (and then the stand-in, when there is one) and waits for the device's thread
     * to end at its next pass: it must not read on into the next test.
     */
    public static void closeDevice(ScopeStandIn scope) throws IOException, InterruptedException {
        GarnovoDevice device = ScopeManager.device;
        if (device != null) {
            device.close();
        }
        if (scope != null) {
            scope.close();
        }
        // Only the demo device and the USB connector expose a thread here. For any other device
        // the join is skipped.
        Thread thread = device instanceof DemoGarnovoDevice ? ((DemoGarnovoDevice) device).signalThread
                : device instanceof UsbScopeConnector ? ((UsbScopeConnector) device).commandThread : null;
        if (thread != null) {
            // Waits up to 10 s, then fails the test if the thread is still running.
            thread.join(10000);
            assertFalse(thread.isAlive());
        }
        // The fields are cleared even when there was no device.
        ScopeManager.device = null;
        ScopeManager.connectionInfo = null;
        ScopeManager.connectionState = null;
    }

    /** Runs the main looper until the condition holds, at most timeoutMs. */
    public static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. The test fails once the wall clock passes the deadline.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Running posted main-thread work lets conditions that depend on UI updates become
            // true.
            ShadowLooper.idleMainLooper();
        }
    }
}
