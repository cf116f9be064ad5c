/*
 * Starts the demo device directly through ScopeManager.connectDemo and measures what it sends,
 * once at the connect defaults and once after CH1 goes to 1 V/div and the time base to 1 ms/div. A
 * listener turns each onRefresh into a semaphore permit, so the test can block until fresh frames
 * arrive. The device's measurer computes Vpp, frequency and period from those frames, and a new
 * ChannelController copies the state so the raw traces can be checked. tearDown closes the device
 * and clears ScopeManager.device, so no later test finds it running.
 */
package garnovo.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;
import com.garnovo.idso1080.GarnovoTestRunner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import scope.format.ScaleMath;

/**
 * The demo device as the scope screen starts it: CH1 a 1 kHz sine of 1 Vpp, CH2 a 1 kHz square,
 * drawn at each channel's V/div and the time base.
 */
@RunWith(GarnovoTestRunner.class)
public class DemoDeviceTest {

    private final Semaphore frames = new Semaphore(0);

    /**
     * Only onRefresh matters here; every other callback is left empty.
     */
    private final ScopeListener listener = new ScopeListener() {
        @Override public void onRefresh() { frames.release(); }
        @Override public void onConfigChanged() {}
        @Override public void onStart() {}
        @Override public void onInitialized() {}
        @Override public void onBusy() {}
        @Override public void onDisconnected() {}
        @Override public void onWifiConnected() {}
        @Override public void onDataRefresh() {}
        @Override public void onLoadingSettings() {}
        @Override public void onNoAnswer() {}
        @Override public void onWorkModeChanged(int workMode) {}
        @Override public void onAutoSetEnded() {}
        @Override public void onComplete() {}
        @Override public void onDmmReading(int dmmType, double value, int overflow) {}
        @Override public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty,
                                      short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty,
                                      short ddsSwitch, float[] arbData) {}
    };

    @After
    public void tearDown() {
        ScopeManager.device.close();
        ScopeManager.device = null;
    }

    private void awaitFrames(int count) throws InterruptedException {
        // Drops permits from earlier frames, so the wait counts only frames after this call, and
        // after any settings change made before it.
        frames.drainPermits();
        // Fails if count frames do not arrive within 5 seconds.
        assertTrue("demo frames", frames.tryAcquire(count, 5, TimeUnit.SECONDS));
    }

    @Test
    public void demoSendsSineAndSquareAtTheChannelScales() throws InterruptedException {
        ScopeManager.connectDemo(listener);
        GarnovoDevice device = ScopeManager.device;
        Measurement vpp = new Measurement(0, MeasureType.Vpp);
        Measurement freq = new Measurement(0, MeasureType.Freq);
        Measurement period = new Measurement(0, MeasureType.Period);
        // Registered on the device's measurer, whose results the asserts read from each
        // Measurement's value.
        device.measurer.add(vpp);
        device.measurer.add(freq);
        device.measurer.add(period);

        for (VoltageScale range : new VoltageScale[] {VoltageScale.Vdiv500mV, VoltageScale.Vdiv1V}) {
            // the first pass runs at the connect defaults: 500 mV/div, 500 us/div
            if (range == VoltageScale.Vdiv1V) {
                // Changed directly on the channel, and the time base through setTimeBase, while
                // the demo is running.
                device.channels[0].primaryRange = range;
                device.setTimeBase(TimeBase.Tdiv1ms);
            }
            awaitFrames(2);
            // The same 1 V, 1 kHz and 1 ms are expected at both scales, because these values are
            // in volts and seconds, not codes.
            assertEquals(1.0, vpp.value, 0.1);
            assertEquals(1000, freq.value, 20);
            assertEquals(1e-3, period.value, 2e-5);

            // the view's copy: a full record of each channel
            ChannelController port = new ChannelController(null);
            port.applyState();
            assertEquals(ScopeManager.getMemoryDepth(), port.traces[0].sampleCount);
            // CH1: 1 Vpp is 62 codes at 500 mV/div, 31 at 1 V/div
            Channel ch1 = port.traces[0];
            // Within 2 codes: 62 at 500 mV/div halves to 31 at 1 V/div.
            assertEquals(range == VoltageScale.Vdiv1V ? 31 : 62, ch1.max - ch1.min, 2);

            // CH2: two levels 0.5 V (31 codes at 500 mV/div) either side of its position,
            // switching 2 times a period: 100 samples per division at the time base
            Channel ch2 = port.traces[1];
            int edges = 0;
            for (int i = 0; i < ch2.sampleCount; i++) {
                int level = ch2.samples[i] - (int) ch2.primaryOffset;
                // Each point must sit 30 to 32 codes above or 29 to 31 below the position, on one
                // of the square's two levels.
                assertTrue("square level " + level, level >= 30 && level <= 32 || level >= -31 && level <= -29);
                // An edge is counted wherever two neighbouring samples lie on different sides of
                // the position.
                if (i > 0 && (ch2.samples[i] > ch2.primaryOffset) != (ch2.samples[i - 1] > ch2.primaryOffset))
                    edges++;
            }
            // 100 samples per division times seconds per division; for example, 1000 samples at 1
            // ms/div is 10 ms.
            double seconds = ch2.sampleCount * ScaleMath.toSeconds(device.timeBase) / 100;
            // A 1 kHz square switches 2000 times a second, so 10 ms gives 20 edges, checked within
            // 2.
            assertEquals(2 * 1000 * seconds, edges, 2);
        }
    }
}
