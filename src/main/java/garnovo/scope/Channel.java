/*
 * Holds one scope channel's settings and a 6144-entry sample buffer in which -10000 marks slots
 * with no data. loadSamples or loadBytes fill the buffer from index 0 and set sampleCount.
 * updateExtremes then scans that prefix for max and min. toVolts, voltageAt and formatScale turn
 * raw values into volts through Calibration.voltsPerDivision. copyInto and copySettings clone one
 * channel onto another, and setEnabled(false) wipes the buffer, so a disabled channel that is
 * copied ends up blank.
 */
package garnovo.scope;

import android.util.Log;

import scope.format.Calibration;
import scope.format.VoltageFormatter;
import app.core.model.Coupling;
import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;

public class Channel {
    public boolean enabled;//是否启用
    public boolean ready;
    public boolean bandwidthLimited;//是否限制带宽
    public int sampleCount;//数据量
    public float secondaryOffset;//次要偏移量
    public float primaryOffset;//主偏移量
    /**
     * Set only by updateExtremes, and left unchanged when it has no samples to scan.
     */
    public short max;
    public short min;
    public VoltageScale primaryRange;//主要通道的电压档位
    public VoltageScale secondaryRange;//次要通道的电压档位
    public short[] samples;//获取到的点集的数组，0-255值
    public ProbeRatio primaryGain;//主要通道的探头比例
    public ProbeRatio secondaryGain;//次要通道的探头比例

    public Coupling coupling;//耦合

    public TimeBase timeBase;//主要通道的时间基准
    public TimeBase timeBaseAlt;//次要通道的时间基准


    public Channel(){
        ready = false;
        bandwidthLimited = false;

        // -10000 lies outside the 0-255 sample range, so unfilled slots can be told apart from
        // readings.
        samples = new short[6144];//采样点缓冲区
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) -10000;
        }

        primaryRange = VoltageScale.Vdiv1V;//主要通道的电压档位：1V
        primaryGain = ProbeRatio.X1;//主要通道的探头比例
        coupling = Coupling.AC;//耦合
        secondaryRange = VoltageScale.Vdiv1V;//次要通道的电压档位：1V
        secondaryGain = ProbeRatio.X1;//次要通道的探头比例
        timeBase = TimeBase.Tdiv20us;//主要通道的时间基准
        timeBaseAlt = TimeBase.Tdiv20us;//次要通道的时间基准
    }



    /**
     * Copies every setting plus min, max and sampleCount, but not samples, ready or
     * bandwidthLimited; a null source or target makes it a no-op.
     */
    public static void copySettings(Channel source, Channel target) {
        if(source == null){
            return;
        }
        if(target == null){
            return;
        }

        target.secondaryRange = source.secondaryRange;
        target.primaryRange = source.primaryRange;
        target.secondaryGain = source.secondaryGain;
        target.primaryGain = source.primaryGain;
        target.timeBase = source.timeBase;
        target.timeBaseAlt = source.timeBaseAlt;
        target.secondaryOffset = source.secondaryOffset;
        target.primaryOffset = source.primaryOffset;
        target.coupling = source.coupling;
        target.min = source.min;
        target.max = source.max;
        target.sampleCount = source.sampleCount;
        // Going through setEnabled means a disabled source also refills the target's buffer with
        // -10000.
        target.setEnabled(source.enabled);
    }

   public static void copyInto(Channel source, Channel target) {//复制
        if(source == null ){
            return;
        }
        if(target == null){
            return;
        }
        if(source.samples == null){
            return;
        }
        if(target.samples == null){
            return;
        }
        if(source.samples.length <= 0) {
            return;
        }
        short[] shorts = new short[source.samples.length];//初始化shorts，长度为参数
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) -10000;
        }
        // Only a length mismatch replaces the target array, with one sized to the source, so the
        // copy below always fills the target exactly; for example, a 6144 source copied into a
        // 4096 target first gives the target a fresh 6144 array.
        if (target.samples.length != source.samples.length) {
            target.samples = shorts;
        }
        System.arraycopy(source.samples, 0, target.samples, 0, target.samples.length);
        // Runs after the copy, so a disabled source wipes the samples that were just copied.
        copySettings(source, target);
    }

    public void updateExtremes(){

        // Scans at most the ScopeManager memory depth; for example, sampleCount 6000 with depth
        // 4096 scans indices 0-4095, and a count of 0 leaves max and min as they were.
        int count = sampleCount;
        int maxCount =ScopeManager.getMemoryDepth();
        count = count > maxCount ? maxCount : count;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                //初始化最大和最小点
                max = samples[0];
                min = samples[0];
                continue;
            }
            //计算最大和最小点
            if (samples[i] > max) {
                // A new maximum cannot also be below min, so continue skips that test.
                max = samples[i];
                continue;
            }
            if (samples[i] < min) {
                min = samples[i];
                continue;
            }
        }
    }

    public void loadSamples(short[] data) {
        if (data == null) {
            return;
        }
        if (samples == null) {
            return;
        }
        // Longer input throws; shorter input overwrites only the front, leaving earlier values
        // beyond sampleCount.
        if (data.length > samples.length) {
            throw new IllegalArgumentException("data.length > samples.length");
        }

        System.arraycopy(data, 0, samples, 0, data.length);//数组copy
        sampleCount = data.length;//数据量
    }




    public void setEnabled(boolean enabled) {//设置启用状态，未启用时清空采样点
        this.enabled = enabled;
        if (!enabled) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) -10000;
            }
        }
    }

    //停止转换
    public void setBandwidthLimited(boolean bandwidthLimited){
        this.bandwidthLimited = bandwidthLimited;
    }

    //获取探头的档位比例
    public float getRangeRatio(){
        VoltageScale secondaryRange = this.secondaryRange;
        VoltageScale range = this.primaryRange;
        ProbeRatio xGain = primaryGain;

        float rangeRatio = 1.0F;
        // Both scales use primaryGain, so only the two ranges matter. Equal ranges give 1.0
        // without calling Calibration; otherwise, for example, 2 V and 1 V per division give 2.0.
        if (secondaryRange != range) {
            double secondaryScale = Calibration.voltsPerDivision(secondaryRange, xGain);
            double primaryScale = Calibration.voltsPerDivision(range, xGain);
            rangeRatio = (float)(primaryScale / secondaryScale);
        }


        return rangeRatio;
    }

    public void loadBytes(byte[] data) {
        if (data == null) {
            return;
        }
        if (samples == null) {
            return;
        }
        if (data.length > samples.length) {
            throw new IllegalArgumentException("data.length > samples.length");
        }
        // Masking reads each byte as unsigned, so -1 becomes 255 and -128 becomes 128.
        for (int i = 0; i < data.length; i++) {
            //将字节数据转换成短整形
            samples[i] = (short) (data[i] & 0xff);
        }
        sampleCount = data.length;
    }

    public double toVolts(double samples) {
        double fullScaleVolts = Calibration.voltsPerDivision(primaryRange, primaryGain);
        double divisions = 8.0D;//分为8格
        double levels = 255;//255，8位数
        // Spreads eight divisions over 255 levels: at 1 V per division, a value of 255 gives 8.0
        // V.
        return ((fullScaleVolts * divisions) / levels) * samples;
    }

    public float voltageAt(int i, boolean primary) {//i为对应索引
        VoltageScale voltageScale = primaryRange;
        ProbeRatio probeRatio = primaryGain;
        float f = primaryOffset;
        if (!primary) {
            voltageScale = secondaryRange;
            probeRatio = secondaryGain;
            f = secondaryOffset;
        }
        double d = samples[i] - f;
        double voltsPerDiv = Calibration.voltsPerDivision(voltageScale, probeRatio);
        double slotCount = 31;


        // After the offset is subtracted, one division spans 31 raw steps: at 1 V per division,
        // sample 131 with offset 100 gives 31 steps, so 1.0 V.
        return (float) (voltsPerDiv / slotCount * d);//这是一个分格多少V
    }

    public String formatScale(double scale) {
        if (scale < -255.0d) {
            Log.d("Channel", "delta cannot be less than: -255");
            scale = -255.0d;
        }
        if (scale > 255.0d) {
            Log.d("Channel", "delta cannot be greater than: 255");
            scale = 255.0d;
        }
        // Clamps to ±255, then applies the toVolts scaling before formatting, so an input of 300
        // is logged and shown as the value for 255.
        return VoltageFormatter.formatVolts(((Calibration.voltsPerDivision(primaryRange, primaryGain) * 8.0d) / 255.0d) * scale, 2);
    }

}
