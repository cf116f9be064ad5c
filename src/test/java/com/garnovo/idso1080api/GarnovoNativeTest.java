/*
 * Checks GarnovoNative's measurement, FFT and interpolation routines on synthetic records whose
 * answers can be worked out by hand. measure() must run before result(): it initialises channel 0
 * with the class comment's scale and passes in a whole record. result() then reads one automatic
 * measurement for that channel. The other calls take their record directly and return or fill in
 * their results at once.
 */
package com.garnovo.idso1080api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.model.MeasureType;
import app.core.model.WindowFunction;
import org.junit.Test;

/**
 * The native library's results on records whose answers are known. Codes: 31 per division,
 * 0 V at 128, 1 V/div, times in samples (rate 1).
 */
public class GarnovoNativeTest {

    private static double result(MeasureType type) {
        // Reads channel 0, the one measure() fills, picking the measurement by enum ordinal, so
        // reordering MeasureType changes which result is read.
        return GarnovoNative.ht_automeasure_result(0, type.ordinal());
    }

    private static void measure(short[] wave) {
        // Called before each update, with 31 codes per division and 0 V at code 128.
        GarnovoNative.ht_measure_init(0, 1, 31, 128);
        GarnovoNative.ht_measure_update_channel(0, wave, wave.length, 1.0, 128, 0, 0, 0);
    }

    @Test
    public void sineLevelsAndTiming() {
        // 2 V amplitude (62 codes), period 100 samples, 30 periods: the 29 rises after the first
        // crest bound 28 whole periods
        short[] wave = new short[3000];
        for (int i = 0; i < wave.length; i++)
            wave[i] = (short) Math.round(128 + 62 * Math.sin(2 * Math.PI * i / 100.0));
        measure(wave);

        // 62 codes each side at 31 per division is 2 V, so Vpp is 4 and Vrms is 2 / sqrt(2).
        assertEquals(4.0, result(MeasureType.Vpp), 1e-9);
        assertEquals(2.0, result(MeasureType.Vmax), 1e-9);
        assertEquals(-2.0, result(MeasureType.Vmin), 1e-9);
        assertEquals(Math.sqrt(2), result(MeasureType.Vrms), 0.01);
        assertEquals(0.0, result(MeasureType.Vmean), 0.01);
        assertEquals(100.0, result(MeasureType.Period), 0.1);
        // At rate 1 the period is 100 samples and the frequency is 1 / 100.
        assertEquals(0.01, result(MeasureType.Freq), 1e-5);
        assertEquals(28.0, result(MeasureType.PeriodCount), 0);
        // 10 % to 90 % of a sine takes asin(0.8) / pi of its period
        assertEquals(100 * Math.asin(0.8) / Math.PI, result(MeasureType.RiseT), 1.0);
        assertEquals(50.0, result(MeasureType.PositiveDuty), 0.5);

        // These raw calls work in codes: 2 * 62 = 124, and a center of 128.
        assertEquals(124, GarnovoNative.ht_measure_calc_vpp(wave, wave.length));
        assertEquals(128, GarnovoNative.ht_measure_calc_wave_center(wave, wave.length));
    }

    @Test
    public void squareDutyEdgesAndFlatLevels() {
        // high 40 codes for 50 samples, low -40 codes for 150, with 4-sample ramps on the edges
        // and one code of overshoot after each rise
        short[] wave = new short[2000];
        for (int i = 0; i < wave.length; i++) {
            int p = i % 200;
            int v;
            // Rises over samples 0 to 3 in steps of 20 codes from -40. Sample 4 falls through to
            // the flat 40, and sample 5 carries the one code of overshoot.
            if (p < 4)
                v = -40 + 20 * p;
            else if (p == 5)
                v = 41;
            else if (p < 50)
                v = 40;
            else if (p < 54)
                v = 40 - 20 * (p - 50);
            else
                v = -40;
            wave[i] = (short) (128 + v);
        }
        measure(wave);

        // 40 codes at 31 per division is about 1.29 V; the overshoot is 41 - 40 = 1 code.
        assertEquals(40 / 31.0, result(MeasureType.Vtop), 1e-9);
        assertEquals(-40 / 31.0, result(MeasureType.Vbase), 1e-9);
        assertEquals(80 / 31.0, result(MeasureType.Vamp), 1e-9);
        assertEquals(1 / 31.0, result(MeasureType.Vover), 1e-9);
        assertEquals(0.0, result(MeasureType.Vpre), 1e-9);
        assertEquals(200.0, result(MeasureType.Period), 1e-9);
        // 50 high samples of 200 give 25 % positive and 75 % negative duty.
        assertEquals(25.0, result(MeasureType.PositiveDuty), 1e-6);
        assertEquals(75.0, result(MeasureType.NegativeDuty), 1e-6);
        assertEquals(50.0, result(MeasureType.PositivePulseWidth), 1e-6);
        assertEquals(150.0, result(MeasureType.NegativePulseWidth), 1e-6);
        // 10 % to 90 % of an 80-code step climbing 20 codes per sample
        assertEquals(3.2, result(MeasureType.RiseT), 1e-6);
        assertEquals(3.2, result(MeasureType.FallT), 1e-6);
        // mean over the 9 whole periods: (50 * 40 - 150 * 40 + 1) / 200 codes, the ramps cancelling
        assertEquals(-20 / 31.0, result(MeasureType.Vcmean), 0.005);
    }

    @Test
    public void flatOrMissingRecordHasNoTiming() {
        short[] flat = new short[1000];
        // 150 is 22 codes above 0 V, which is 22 / 31 V, and the record has no edges to time.
        java.util.Arrays.fill(flat, (short) 150);
        measure(flat);
        assertEquals(22 / 31.0, result(MeasureType.Vmean), 1e-9);
        assertEquals(0.0, result(MeasureType.PeriodCount), 0);
        // Timing on a record with no edges is NaN, not 0.
        assertTrue(Double.isNaN(result(MeasureType.Period)));
        assertTrue(Double.isNaN(result(MeasureType.PositiveDuty)));
        assertEquals(0, GarnovoNative.ht_measure_calc_vpp(flat, flat.length));

        // no samples: AutoSet reads vpp -1 as "no signal"
        assertEquals(-1, GarnovoNative.ht_measure_calc_vpp(flat, 0));
        // An empty record leaves every measurement NaN.
        measure(new short[0]);
        assertTrue(Double.isNaN(result(MeasureType.Vpp)));
    }

    @Test
    public void fftPeakIsTheSineBinWithEveryWindow() {
        // 31-code sine in bin 100 of 1024 samples, around code 128
        short[] wave = new short[1024];
        for (int i = 0; i < wave.length; i++)
            wave[i] = (short) Math.round(128 + 31 * Math.sin(2 * Math.PI * 100 * i / 1024.0));
        for (WindowFunction window : WindowFunction.values()) {
            double[] spectrum = new double[512];
            double[] gains = new double[6];
            // gains[0] is compared against the bins below to find the peak.
            GarnovoNative.ht_fft(wave, 1024, 1e6, 1, spectrum, 512, gains, window.ordinal(), 0, 1.0);

            int peak = -1;
            // Starts at 1 to skip the DC bin, which holds 128 and would otherwise be the largest.
            for (int i = 1; i < spectrum.length; i++) {
                if (spectrum[i] == gains[0]) {
                    peak = i;
                    break;
                }
            }
            assertEquals(window.name(), 100, peak);
            // The 31-code sine shows as its rms, 31 / sqrt(2), about 21.9, with every window.
            assertEquals(window.name(), 31 / Math.sqrt(2), spectrum[100], 0.2);
            assertEquals(window.name(), 128.0, spectrum[0], 0.1);
        }
    }

    @Test
    public void interpolationReproducesSine() {
        // 8 samples per period, 10 times finer: (200 - 21) * 10 points
        short[] in = new short[200];
        for (int i = 0; i < in.length; i++)
            in[i] = (short) Math.round(128 + 100 * Math.sin(2 * Math.PI * i / 8.0));
        short[] out = new short[147456];
        // A factor of 10 at 8 samples per period gives 80 output points per period, the sine the
        // loop below checks.
        int count = GarnovoNative.functionInsertDataSin(in, out, 0.5, 10, in.length);
        assertEquals((200 - 21) * 10, count);
        // Starts at 100 to leave the first output points out of the check.
        for (int j = 100; j < count; j++)
            assertEquals(128 + 100 * Math.sin(2 * Math.PI * j / 80.0), out[j], 1.5);

        // 3072 * 50 points do not fit: 73728 - 50 are written from the window step places,
        // here the end of the record
        short[] ramp = new short[3072];
        for (int i = 0; i < ramp.length; i++)
            ramp[i] = (short) (i / 16);
        count = GarnovoNative.functionInsertDataSin(ramp, out, 1.0, 50, ramp.length);
        assertEquals(73728 - 50, count);
        // Where the written window starts: 3072 - 21 - 73678 / 50 is about 1577.4 input samples,
        // which the i / 16 ramp puts near 98.6.
        double first = 3072 - 21 - count / 50.0;
        assertEquals(first / 16, out[0], 1.0);
        // The last point lies (count - 1) / 50 input samples further on.
        assertEquals((first + (count - 1) / 50.0) / 16, out[count - 1], 1.0);
    }
}
