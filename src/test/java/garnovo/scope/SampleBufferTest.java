/*
 * Builds a demo device whose two channels hold generated codes of known shape, then checks
 * SampleBuffer against numbers worked out from those codes. setUp fixes the time base and loads a
 * sine into CH1 and a square into CH2, each with its own V/div, probe and centre code. The tests
 * then register Measurement items, call process or flush, and read each item's value and label; or
 * they call measure and read the raw code figures. tearDown clears the shared ScopeManager.device
 * so that no device carries over into other tests.
 */
package garnovo.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;
import com.garnovo.idso1080.GarnovoTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The measurement items of the scope screen, filled from the channels' codes as a frame arrives.
 */
@RunWith(GarnovoTestRunner.class)
public class SampleBufferTest {

    private GarnovoDevice device;

    @Before
    public void setUp() {
        device = new DemoGarnovoDevice();
        // 1 ms/div: 100 samples per division, 10 us apart
        device.setTimeBase(TimeBase.Tdiv1ms);
        // CH1: 2 V amplitude sine at 1 V/div (62 codes), 100 samples = 1 ms per period
        short[] sine = new short[3000];
        // Codes run from 66 to 190 around 128, and 3000 samples hold 30 whole periods of 100
        // samples.
        for (int i = 0; i < sine.length; i++)
            sine[i] = (short) Math.round(128 + 62 * Math.sin(2 * Math.PI * i / 100.0));
        // CH2: square, high a quarter of its 200-sample period, at 500 mV/div with a x10 probe
        short[] square = new short[3000];
        // Samples 0..49 of every 200 are 95 and the other 150 are 33, a 62-code swing around 64.
        for (int i = 0; i < square.length; i++)
            square[i] = (short) (i % 200 < 50 ? 64 + 31 : 64 - 31);
        // The offsets 128 and 64 are the centre codes of the two generated waves.
        load(device.channels[0], sine, VoltageScale.Vdiv1V, ProbeRatio.X1, 128);
        load(device.channels[1], square, VoltageScale.Vdiv500mV, ProbeRatio.X10, 64);
    }

    @After
    public void tearDown() {
        ScopeManager.device = null;
    }

    private static void load(Channel channel, short[] codes, VoltageScale range, ProbeRatio probe, int offset) {
        channel.setEnabled(true);
        channel.primaryRange = range;
        channel.primaryGain = probe;
        channel.primaryOffset = offset;
        channel.loadSamples(codes);
    }

    @Test
    public void processFillsItemsOfEnabledChannelsInTheirUnits() {
        SampleBuffer buffer = device.measurer;
        // The first constructor argument is the channel index: the items on 0 read CH1's sine and
        // the items on 1 read CH2's square.
        Measurement vpp = new Measurement(0, MeasureType.Vpp);
        Measurement freq = new Measurement(0, MeasureType.Freq);
        Measurement period = new Measurement(0, MeasureType.Period);
        Measurement duty = new Measurement(1, MeasureType.PositiveDuty);
        Measurement amplitude = new Measurement(1, MeasureType.Vamp);
        for (Measurement m : new Measurement[] {vpp, freq, period, duty, amplitude})
            buffer.add(m);

        buffer.process();

        // 124 codes peak to peak at 31 codes per division make 4 divisions, which is 4 V at 1
        // V/div.
        assertEquals(4.0, vpp.value, 1e-9);
        assertEquals("4 V", vpp.label);
        // One sine period is 100 samples 10 us apart, so 1 ms, which gives 1000 Hz and the 0.001 s
        // period below.
        assertEquals(1000.0, freq.value, 0.01);
        assertEquals(0.001, period.value, 1e-8);
        // 50 high samples in each 200 give 25 %.
        assertEquals(25.0, duty.value, 1e-6);
        assertEquals("25 %", duty.label);
        // 62 codes = 2 divisions of 5 V at the probe
        assertEquals(10.0, amplitude.value, 1e-9);
        assertEquals("10 V", amplitude.label);

        // a channel switched off has no readings; the view then shows "****"
        device.channels[1].setEnabled(false);
        // flush runs again with CH2 off. Its items are cleared rather than left at 25 %, and CH1's
        // items keep their readings.
        buffer.flush();
        assertNull(duty.label);
        assertTrue(Double.isNaN(duty.value));
        assertEquals("4 V", vpp.label);
    }

    @Test
    public void autoSetReadsCodesAndCycles() {
        SampleBuffer buffer = device.measurer;
        // In raw codes, 190 - 66 = 124 peak to peak and (190 + 66) / 2 = 128 centre.
        buffer.measure(device.channels[0], 0, device.getSampleInterval());
        assertEquals(124, buffer.getVpp(0));
        assertEquals(128, buffer.getCenter(0));
        assertEquals(28, buffer.getCycles(0));

        // an empty record: vpp -1, which AutoSet takes for no signal
        device.channels[1].sampleCount = 0;
        buffer.measure(device.channels[1], 1, device.getSampleInterval());
        assertEquals(-1, buffer.getVpp(1));
        assertEquals(0, buffer.getCycles(1));
    }
}
