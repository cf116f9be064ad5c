/*
 * Drives the native measurement library one channel slot at a time. The constructor initialises
 * every slot. measure pushes a channel's samples and settings into its slot and stores the sample
 * interval. process then measures each enabled channel and reads every item's result back. Native
 * times are counted in samples, so valueOf scales them by the stored interval before format builds
 * the label. getVpp and getCenter work on the arrays stored by the last measure call for that
 * channel.
 */
package garnovo.scope;

import com.garnovo.idso1080api.GarnovoNative;

import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.display.ValueFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import scope.format.Calibration;
import scope.format.VoltageFormatter;

/**
 * 自动测量：每帧由原生库测量各通道，并把结果写入测量项的 value 与 label
 * Voltages come back in volts, times in seconds, frequency in Hz, duties in percent. An item
 * whose channel is off or whose value does not exist (no edge, no period) gets a null label.
 */
public class SampleBuffer {

    public final GarnovoDevice device;

    /** 显示的测量项；UI 线程增删，采样线程读取 */
    public final List<Measurement> items = new CopyOnWriteArrayList<>();
    /** The same list: AutoSet saves and restores it under this name. */
    public final List<Measurement> measurements = items;
    /** 自动设置期间备份的测量项 */
    public final List<Measurement> backup = new ArrayList<>();

    /** 每个通道最近一次测量的数据与采样间隔(秒) */
    private final short[][] waves;
    /**
     * Sample count stored with waves and passed with it to the native calculations.
     */
    private final int[] points;
    private final double[] intervals;

    /**
     * @param divisions 垂直格数
     * @param maxCode 最大采样值
     * @param minCode 最小采样值
     */
    public SampleBuffer(GarnovoDevice device, int channelCount, int divisions, int maxCode, int minCode) {
        this.device = device;
        this.waves = new short[channelCount][];
        this.points = new int[channelCount];
        this.intervals = new double[channelCount];
        // Codes per division: 255 / 8 = 31. Times are measured in samples (rate 1) and scaled by
        // the sample interval here, which can be shorter than 1 / Integer.MAX_VALUE seconds.
        for (int ch = 0; ch < channelCount; ch++)
            GarnovoNative.ht_measure_init(ch, 1, (maxCode - minCode) / divisions, (maxCode + minCode + 1) / 2);
    }

    public void add(Measurement measurement) {
        this.items.add(measurement);
    }

    /**
     * 测量一个通道当前的数据
     * @param dt 两个采样点之间的时间(秒)
     */
    public void measure(Channel channel, int ch, double dt) {
        TriggerConfig trigger = this.device.trigger;
        this.waves[ch] = channel.samples;
        this.points[ch] = channel.sampleCount;
        this.intervals[ch] = dt;
        // Enum ordinals are sent as native codes, so reordering those enums changes what is sent.
        // The trigger position is a sample index: 1000 samples at horizontalPosition 50 gives
        // 1000*50/100 = 500.
        GarnovoNative.ht_measure_update_channel(ch, channel.samples, channel.sampleCount,
                Calibration.voltsPerDivision(channel.primaryRange, channel.primaryGain), channel.primaryOffset,
                trigger.triggerMode.ordinal(), (int) (channel.sampleCount * trigger.horizontalPosition / 100),
                trigger.triggerSlope.ordinal());
    }

    /** 完整周期数 */
    public int getCycles(int ch) {
        return (int) GarnovoNative.ht_automeasure_result(ch, MeasureType.PeriodCount.ordinal());
    }

    /** 峰峰值(采样值)，无数据时为 -1 */
    public int getVpp(int ch) {
        // Reads the arrays the last measure stored, not the channel's current samples.
        return GarnovoNative.ht_measure_calc_vpp(this.waves[ch], this.points[ch]);
    }

    /** 最大值与最小值的中点(采样值)，无数据时为 -1 */
    public int getCenter(int ch) {
        return GarnovoNative.ht_measure_calc_wave_center(this.waves[ch], this.points[ch]);
    }

    /**
     * 测量开启的通道并更新所有测量项
     */
    public void process() {
        double dt = this.device.getSampleInterval();
        for (int ch = 0; ch < this.waves.length; ch++) {
            // Disabled channels are skipped, so their slot keeps older data. Their items are
            // blanked below instead of being read.
            if (this.device.channels[ch].enabled)
                this.measure(this.device.channels[ch], ch, dt);
        }
        for (Measurement m : this.items) {
            // NaN marks a missing value. It stays NaN for a disabled channel, and a NaN native
            // result also ends up as a null label.
            double value = Double.NaN;
            if (this.device.channels[m.index].enabled)
                value = this.valueOf(m.index, m.type);
            m.value = value;
            m.label = Double.isNaN(value) ? null : format(m.type, value);
        }
    }

    /**
     * The USB scope refreshes the readouts once a second.
     */
    public void flush() {
        // Same work as process. Nothing here limits how often it runs.
        this.process();
    }

    private double valueOf(int ch, MeasureType type) {
        // The MeasureType ordinal selects the native result, so the enum order must match the
        // native library's order.
        double value = GarnovoNative.ht_automeasure_result(ch, type.ordinal());
        switch (type) {
            case Period:
            case RiseT:
            case FallT:
            case PositivePulseWidth:
            case NegativePulseWidth:
                // Converts samples to seconds: a 200-sample period at dt = 1e-6 s gives 2e-4 s.
                return value * this.intervals[ch];
            case Freq:
                // Converts per-sample to Hz: 0.005 cycles per sample at dt = 1e-6 s gives 5000 Hz.
                return value / this.intervals[ch];
            default:
                return value;
        }
    }

    private static String format(MeasureType type, double value) {
        switch (type) {
            case Period:
            case RiseT:
            case FallT:
            case PositivePulseWidth:
            case NegativePulseWidth:
                return ValueFormat.formatTime(value);
            case Freq:
                return ValueFormat.formatFrequency(value);
            case PositiveDuty:
            case NegativeDuty:
                // Duty values are already percentages, so only the "%" unit is given.
                return ValueFormat.formatScaled(value, new String[] {"%"}, 1, 1);
            case PeriodCount:
                // The cast truncates, so 3.7 shows as 3.
                return String.valueOf((int) value);
            default:
                // Every remaining type, including each voltage measurement, is formatted as volts.
                return VoltageFormatter.formatVolts(value, 2);
        }
    }
}
