/*
 * Moves channel traces between the device's sample buffers and two file formats. exportCsv and
 * importCsv share a text layout: four '#KEY=value' header lines (seconds per division, sample
 * count, probe ordinal, volts-per-division ordinal), then one 'volts,0,0' line per sample.
 * exportBinary and importBinary share a little-endian layout: an int count, two short enum
 * ordinals, then the samples. Exports read a channel through the device's locked copy.
 * importBinary fills the reference channel. importCsv stops acquisition, rewrites channel 0's
 * settings and samples under dataLock, and then notifies listeners.
 */
package garnovo.scope;

import android.annotation.SuppressLint;
import android.util.Log;

import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import scope.format.Calibration;
import scope.format.ScaleMath;

/**
 * I/O 处理（文件读写）：
 *   exportCsv(channel) 将某通道样本转换为电压值并导出为 CSV
 *   exportBinary(channel) 将样本保存为二进制格式
 *   importBinary(serialized) 从二进制数据中导入样本并应用到辅助通道
 *   importCsv(csv) 解析 CSV 数据，应用其参数并写入第一个通道
 */
public class FileHelper {

    public GarnovoDevice device;

    @SuppressLint("DefaultLocale")
    public byte[] exportCsv(int channel) {
        // Only indices 0 and 1 are accepted, matching the two-element channels array.
        if (channel < 0) {
            throw new IllegalArgumentException("channel index cannot be less than 0");
        }
        if (channel > 1) {
            throw new IllegalArgumentException("channel index cannot be greater than 1");
        }
        VoltageScale vdiv = this.device.channels[channel].primaryRange;
        ProbeRatio gain = this.device.channels[channel].primaryGain;
        StringBuilder sb = new StringBuilder();
        // convertToVolts works on a copy taken under dataLock and returns null when sampleCount is
        // zero, so an empty channel yields null rather than a header-only file.
        float[] data = this.device.convertToVolts(channel);
        if (data == null)
            return null;
        if (data.length < 1)
            return null;
        // CLOCK is printed with nine decimals in US locale. importCsv matches it against
        // ScaleMath.timeBaseValues within 1e-9, and nine decimals round by at most 5e-10, which
        // stays inside that tolerance.
        sb.append(String.format(Locale.US, "#CLOCK=%.9f\n", ScaleMath.toSeconds(this.device.timeBase)));
        sb.append(String.format("#SIZE=%d\n", data.length));
        // PROBE and VOLTDIV hold enum ordinals, so reordering ProbeRatio or VoltageScale changes
        // the meaning of files already written.
        sb.append(String.format("#PROBE=%d\n", gain.ordinal()));
        sb.append(String.format("#VOLTDIV=%d\n", vdiv.ordinal()));
        for (float d : data) {
            // Only the first column carries data; importCsv reads parts[0] and ignores the two
            // zeros.
            sb.append(String.format(Locale.US, "%f,0,0\n", d));
        }
        return sb.toString().getBytes();
    }

    /**
     * Out-of-range channels return null here instead of throwing as exportCsv does.
     */
    public byte[] exportBinary(int channel) {
        if (channel < 0)
            return null;
        if (channel > 1)
            return null;
        short[] copy = this.device.copySamples(channel);
        VoltageScale vdiv = this.device.channels[channel].primaryRange;
        TimeBase clock = this.device.timeBase;
        int screenCentre = (int) this.device.channels[channel].primaryOffset;
        // The size is the 8-byte header plus two bytes per sample: 1000 samples give 2008 bytes.
        ByteBuffer bb = ByteBuffer.allocate(4 + 2 + 2 + 2 * copy.length);
        // A ByteBuffer keeps the byte order once set, so every field below is written
        // little-endian.
        bb.order(ByteOrder.LITTLE_ENDIAN).putInt(copy.length);
        bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short) vdiv.ordinal());
        bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short) clock.ordinal());
        for (short sample : copy) { // write trace
            // Samples are stored relative to the channel's primaryOffset: a raw 150 with offset
            // 128 is written as 22.
            bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short) (sample - screenCentre));
        }
        return bb.array();
    }

    public boolean importBinary(byte[] serialized) {
        // Nullchecks
        if (serialized == null) {
            return false;
        }
        if (this.device == null) {
            return false;
        }
        // Eight bytes is the header: an int count plus two shorts.
        if (serialized.length < 8) {
            return false;
        }

        // Initialize variables
        ByteBuffer bb = ByteBuffer.wrap(serialized);
        boolean returnValue = true;

        // Update screenCentre
        int screenCentre = 128;
        // The offset is set before any validation, so refChannel keeps 128 even when the method
        // later returns false.
        this.device.refChannel.primaryOffset = screenCentre;

        // Read/Set from serialized
        int length = bb.order(ByteOrder.LITTLE_ENDIAN).getInt();
        short vdiv = bb.order(ByteOrder.LITTLE_ENDIAN).getShort();
        if (vdiv < 0 || vdiv >= VoltageScale.values().length) {
            return false;
        }
        VoltageScale vShort = VoltageScale.values()[vdiv];
        this.device.refChannel.primaryRange = vShort;
        this.device.refChannel.secondaryRange = vShort;
        short clockIndex = bb.order(ByteOrder.LITTLE_ENDIAN).getShort();
        // A bad clock index returns false after the voltage range has already been applied to
        // refChannel.
        if (clockIndex < 0 || clockIndex >= TimeBase.values().length) {
            return false;
        }
        TimeBase clock = TimeBase.values()[clockIndex];
        this.device.refChannel.timeBase = clock;
        this.device.refChannel.timeBaseAlt = clock;

        // Read samples from bb:data
        short[] samples = this.device.refChannel.samples;
        // When the aux buffer or the file is too short, nothing is copied and false is returned.
        // The range and time base set above stay applied.
        if (samples.length < length || bb.remaining() < 2 * length) {
            returnValue = false;
        } else {
            // A count of 3 needs 6 bytes after the 8-byte header, 14 in all; each short is copied
            // into the aux buffer as read.
            for (int i = 0; i < length; ++i) {
                short s = bb.order(ByteOrder.LITTLE_ENDIAN).getShort();
                samples[i] = s;
            }
            // sampleCount changes only after the copy has finished.
            this.device.refChannel.sampleCount = length;
        }

        return returnValue;
    }

    /**
     * 读取导入的 csv 数据
     *
     * @param csv csv 数据
     */
    public void importCsv(byte[] csv) {
        // Malformed numbers make parseDouble or parseInt throw NumberFormatException, which is not
        // caught here.
        if (csv == null)
            return;

        // 连接设备
        this.device.connected = true;
        // 终止正在进行的采样
        this.device.setRunning(false);

        // 第一个通道的采样数据
        Channel c = this.device.channels[0];
        // 将波形移到中心
        c.primaryOffset = 128;
        // 触发电平也设为中心值
        this.device.trigger.triggerLevel = c.primaryOffset;

        // 按行读取 csv 文件中的数据
        String str = new String(csv);
        // setRunning(false) has already backed up the channel settings and queued a RunningStatus
        // command. Those effects, and connected = true, remain even when parsing below returns
        // early.
        String[] lines = str.split("\n");

        Log.d("FileHelper", new StringBuilder("lines[0]=").append(lines[0]).toString());
        // 读取#clock
        if (!lines[0].startsWith("#CLOCK")) {
            return;
        }
        String[] parts = lines[0].split("=");
        if (parts.length < 2) {
            return;
        }
        double clock = Double.parseDouble(parts[1]);
        // 根据 硬编码的 TimeBase时基和 clock秒钟/格，找匹配的时基timeBase
        int index = -1;
        // Returns the first entry within 1e-9 s and uses its index as the TimeBase ordinal, so
        // timeBaseValues must follow TimeBase declaration order. For example, 0.000500000 matches
        // an entry equal to 5e-4.
        for (int i = 0; i < ScaleMath.timeBaseValues.length; i++) {
            double d = ScaleMath.timeBaseValues[i];
            if (!Double.isNaN(d) && !Double.isNaN(clock) && !Double.isInfinite(d)
                    && !Double.isInfinite(clock) && Math.abs(d - clock) < 1e-09) {
                index = i;
                break;
            }
        }
        TimeBase timeBase = index == -1 ? null : TimeBase.values()[index];
        if (timeBase == null) {
            Log.e("FileHelper", "loadCsvData: TimeBase can't be null");
            return;
        }
        Log.d("FileHelper", "timeBase=" + timeBase);
        if (timeBase != this.device.timeBase) {
            this.device.timeBase = timeBase;
            if (this.device.running)
                this.device.clearSamples();
        }
        // Setting lastTimeBase as well makes timeBaseRatio return 1 for the loaded frame.
        this.device.lastTimeBase = timeBase;

        // 获取样本大小
        parts = lines[1].split("=");
        if (parts.length < 2) {
            return;
        }
        int size = Integer.parseInt(parts[1]);
        Log.d("FileHelper", "size=" + size);
        // The target buffer bounds the count. The line check that follows ensures every sample
        // line exists: SIZE=3 needs at least 7 lines.
        if (size > c.samples.length) {
            Log.e("FileHelper", new StringBuilder("loadCsvData: size can't greater than ").append(c.samples.length).toString());
            return;
        }
        if (lines.length < 4 + size) {
            return;
        }

        // 获取探针乘数
        parts = lines[2].split("=");
        if (parts.length < 2) {
            return;
        }
        int probe = Integer.parseInt(parts[1]);
        if (probe < 0 || probe >= ProbeRatio.values().length) {
            return;
        }
        ProbeRatio af = ProbeRatio.values()[probe];
        Log.d("FileHelper", "af=" + af);
        // The probe goes into both the primary and the backup fields, so later restores of the
        // secondary settings keep the loaded value.
        c.primaryGain = af;
        c.secondaryGain = af;

        // 获取垂直比例的 get vertical scale
        parts = lines[3].split("=");
        if (parts.length < 2) {
            return;
        }
        int voltDiv = Integer.parseInt(parts[1]);
        if (voltDiv < 0 || voltDiv >= VoltageScale.values().length) {
            return;
        }
        VoltageScale timesStep = VoltageScale.values()[voltDiv];
        Log.d("FileHelper", "voltsPerDivision=" + timesStep);
        // 应用垂直比例到通道
        c.primaryRange = timesStep;
        c.secondaryRange = timesStep;

        // 其他通道关闭
        for (Channel channel : this.device.channels) {
            // All channels are switched off first, then only channel 0 is switched back on.
            channel.setEnabled(false);
        }
        // 读取csv中的数据到通道
        c.setEnabled(true);
        short[] samples = new short[size];
        for (int i = 0; i < samples.length; i++) {
            parts = lines[4 + i].split(",");
            if (parts.length < 1) {
                return;
            }
            double v = Double.parseDouble(parts[0]);
            double step = Calibration.voltsPerDivision(timesStep, af);
            double pointV = step / 31;
            // This inverts convertToVolts with the centre fixed at 128. With voltsPerDivision of
            // 0.5, pointV is 0.5/31, so 0.5 V becomes 31 + 128 = 159.
            samples[i] = (short) Math.round(v / pointV + 128);
        }

        // 同步数据到当前通道
        synchronized (this.device.dataLock) {
            // The copy runs under dataLock, the monitor copySamples also holds, so readers see the
            // array and sampleCount change together; notify wakes one waiter.
            if (c.samples != null) {
                if (samples.length > c.samples.length)
                    throw new IllegalArgumentException("data.length > samples.length");
                System.arraycopy(samples, 0, c.samples, 0, samples.length);
                c.sampleCount = samples.length;
            }
            this.device.dataLock.notify();
        }
        // 通道最大值，最小值重新计算
        c.updateExtremes();
        // 发送数据到界面上: the loaded settings, then the loaded frame
        this.device.notifyConfigChanged();
        // notifyReady reaches listeners only when workType is 0.
        this.device.notifyReady();
    }

    public FileHelper(GarnovoDevice device) {
        this.device = device;
    }

}
