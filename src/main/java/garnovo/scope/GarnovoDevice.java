/*
 * Holds the shared state of a two-channel scope: channels 0 and 1, a separate reference channel, a
 * math channel fed by both, trigger and acquisition settings, and helper objects that each receive
 * this device. Concrete subclasses supply the transport and command sending; this class copies and
 * converts sample data, tracks running state and fans events out to ScopeListener instances.
 * Sample arrays and their sampleCount are handled under dataLock. resume() clears suspended and
 * wakes waiters on resumeLock, and close() sets closed under closeLock before calling it. Stopping
 * backs the primary settings up into the secondary fields.
 */
package garnovo.scope;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import app.core.model.ConnectionState;
import app.core.model.Coupling;
import app.core.model.DisplayMode;
import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.core.model.ProbeRatio;
import app.core.model.Slope;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;
import app.core.model.VoltageScale;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import scope.format.Calibration;
import scope.format.ScaleMath;

/**
 * 示波器设备的抽象基类：保存通道、触发与采样状态，并向监听器分发事件
 */
public abstract class GarnovoDevice {

    /**
     * Monitor for the closed flag; close() sets the flag while holding it.
     */
    public final Object closeLock = new Object();
    public boolean closed = false;
    /**
     * Guards each channel's samples array and sampleCount. copySamples, clearSamples and
     * FileHelper.importCsv hold it while touching them and call notify before leaving, which wakes
     * one thread waiting on this monitor.
     */
    public final Object dataLock = new Object();

    /**
     * A copy-on-write list, so iterating it while another thread adds or removes entries does not
     * throw.
     */
    public final List<CommandMessage> dataListeners = new CopyOnWriteArrayList<>();
    /**
     * A plain ArrayList iterated by every notify method; addListeners fills it and skips
     * duplicates.
     */
    public List<ScopeListener> listeners = new ArrayList<ScopeListener>();

    public ScopeSettings deviceSettings = null;

    public boolean connected = false;

    public CursorConfig cursorConfig;
    //工作模式
    public int workType;
    public int reportedWorkType;

    /**
     * Kept outside channels, so countActiveChannels, flushEnabledChannels, copySamples and
     * backupChannelSettings never touch it; FileHelper.importBinary writes into it.
     */
    public Channel refChannel;

    public int[] channelLimits;
    public SampleBuffer measurer;
    public boolean streaming;
    /**
     * Time base in effect when settings were last backed up or loaded; timeBaseRatio compares the
     * current timeBase against it.
     */
    public TimeBase lastTimeBase;

    public boolean paused;

    public boolean enabled;

    /** 采样指标配置 */
    public Sampling acquireConfig;

    /** 各通道状态汇总 */
    public ChannelStates channelStates;

    public DisplayMode captureMode;

    public Channel[] channels;
    public final MathChannel mathChannel;
    // State stuff
    public boolean running;
    public int tick;
    public float horizontalOffset;
    public float gain;
    public boolean autoTrigger;
    public boolean triggered;
    public boolean hasData;
    public boolean needsRefresh;
    public boolean updating;
    /**
     * The constructor does not set it. setTimeBase and FileHelper.importCsv assign it, and
     * getSampleInterval and timeBaseRatio pass it to ScaleMath.toSeconds.
     */
    public TimeBase timeBase;
    public boolean suspended;
    public TriggerConfig trigger;
    public int sampleDepth;
    public int retryCount;
    public AutoSet autoSet;
    public ChannelChecker reader;

    public long startTime;

    public FileHelper fileHelper;

    public FftProcessor fft;

    public FlagValue traceCursor;

    public int selectedChannel;

    /**
     * Incremented by countCommand and addCommands; setRunning increments it on the global device.
     */
    public int queuedCommands;

    public int runCommands;
    public float verticalOffset;
    public boolean readingEnabled;
    public boolean resetting;
    public float positionOffset;

    public int ch1GndValue;

    public int ch2GndValue;

    // Constructor
    public GarnovoDevice() {
        // Channels, configs and channel states are built before the helpers at the end, each of
        // which is handed this.
        this.streaming = true;
        this.paused = false;
        this.enabled = false;
        this.selectedChannel = 0;
        this.autoTrigger = true;
        this.horizontalOffset = 0.0F;
        this.gain = 0.0F;
        this.triggered = false;
        this.tick = 0;
        this.retryCount = 0;
        this.hasData = false;
        this.verticalOffset = 0.0F;
        this.needsRefresh = false;
        this.runCommands = 0;
        this.readingEnabled = false;
        this.resetting = false;
        this.queuedCommands = 0;
        this.ch1GndValue = 0;
        this.ch2GndValue = 0;
        this.startTime = System.currentTimeMillis();
        this.suspended = false;
        // Channels
        this.channels = new Channel[2];
        for (int i = 0; i < channels.length; i++)
            this.channels[i] = new Channel();
        this.refChannel = new Channel();
        this.refChannel.setEnabled(false);
        this.mathChannel = new MathChannel();
        this.mathChannel.setEnabled(false);
        this.mathChannel.setSourceA(0);
        this.mathChannel.setSourceB(1);
        this.mathChannel.primaryRange = VoltageScale.Vdiv200mV;
        this.mathChannel.primaryOffset = 127;

        this.channelStates = new ChannelStates();

        // Other stuff
        this.acquireConfig = new Sampling();
        // Sized from channels.length, so the two assignments below rely on there being exactly two
        // channels.
        this.channelLimits = new int[this.channels.length];
        this.channelLimits[0] = 160;
        this.channelLimits[1] = 64;
        this.trigger = new TriggerConfig();
        this.lastTimeBase = TimeBase.Tdiv1ms;

        acquireConfig.channelMask = 0x0f;
        acquireConfig.controlFlags = 0x00;
        acquireConfig.triggerSource = 0;
        acquireConfig.triggerLevel = 192;
        acquireConfig.triggerSlope = 0;
        acquireConfig.bufferSize = 4096;
        acquireConfig.recordLength = 4096;
        acquireConfig.holdoff = 0;
        acquireConfig.delay = 0;

        // This 0x11 replaces the 0x00 assigned above and is the value acquireConfig keeps.
        acquireConfig.controlFlags = 0x11;
        // Every channel state starts enabled, with zero offset, coupling 0 and not inverted.
        for (int i = 0; i < this.channels.length; i++) {
            this.channelStates.enabled[i] = true;
            this.channelStates.offsets[i] = 0;
            this.channelStates.couplings[i] = 0x00;
            this.channelStates.inverted[i] = false;
        }
        this.channelStates.bufferIndex = 0;
        this.channelStates.bufferCount = 0;
        this.channelStates.enabled[0] = true;
        this.channelStates.enabled[1] = true;
        this.measurer = new SampleBuffer(this, this.channels.length,8, 255,0);

        this.autoSet = new AutoSet(this);
        this.reader = new ChannelChecker(this);
        this.fileHelper = new FileHelper(this);
        this.fft = new FftProcessor(this);
        this.traceCursor = new FlagValue();
        this.cursorConfig = new CursorConfig(this);
        // The newest instance becomes the global device. setRunning sends countCommand and queueCommand
        // to this global rather than to this.
        ScopeManager.device = this;
    }

    /**
     * 打开 USB 设备
     * @param connection usb连接
     * @param iface usb设备接口实例
     */
    public abstract void openDevice(UsbDeviceConnection connection, UsbInterface iface);

    public abstract void requestAutoSet();
    public abstract void clearData();
    public abstract void startWork();

    /**
     * 断开连接
     */
    public void disconnect() {
        // The global state changes first, so listeners reacting to onConfigChanged already see
        // Disconnected; onDisconnected then goes to each listener.
        ScopeManager.connectionState = ConnectionState.Disconnected;
        this.notifyConfigChanged();
        for (ScopeListener eventListener : this.listeners)
            eventListener.onDisconnected();
    }

    public abstract void configure(TcpDsoConnector tcpClient, ScopeSettings settings);

    public double getSampleInterval() {
        // Gives one hundredth of the time per division: a division of 0.0005 s gives 5e-6 s
        // between points.
        double timeInterval = ScaleMath.toSeconds(this.timeBase) / 100;
        Log.d("GarnovoDevice", "两个采样点之间的时间间隔(秒) = " + timeInterval);
        return timeInterval;
    }
    public abstract double getSampleRate();

    public abstract void setDdsFrequency(long hertz);

    public abstract void setDdsOffset(short millivolts);

    public abstract void setDdsType(short waveType);

    public abstract void setWorkType(short workType);

    public abstract void setDmmType(int dmmType);
    public abstract void sendCommand(CommandMessage.ScopeCommand command);

    public abstract void requestDmmData();
    public void setSampleDepth(int sampleDepth) {
        // The depth is mirrored into acquireConfig.recordLength so the two never differ after this
        // call.
        this.sampleDepth = sampleDepth;
        this.acquireConfig.recordLength = sampleDepth;
    }
    /**
     * 更新时间基线
     */
    public void setTimeBase(TimeBase timeBase) {
        // Samples are dropped only on a real change while running; clearSamples itself also checks
        // running.
        if (this.timeBase != timeBase) {
            this.timeBase = timeBase;
            if (this.running)
                this.clearSamples();
        }
    }

    public void setCaptureMode(DisplayMode captureMode) {
        if (captureMode == this.captureMode)
            return;
        this.captureMode = captureMode;
    }
    /**
     * 停止采样时备份各通道的偏移、量程与探针设置
     */
    public final void backupChannelSettings() {
        // Primary fields hold the live settings and secondary fields the copy taken when running
        // stops. The copy covers both screen channels and the math channel, but not refChannel.
        // Updating lastTimeBase here makes timeBaseRatio return 1 until timeBase next changes.
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i].secondaryOffset = this.channels[i].primaryOffset;
            this.channels[i].secondaryRange = this.channels[i].primaryRange;
            this.channels[i].secondaryGain = this.channels[i].primaryGain;
        }
        this.mathChannel.secondaryOffset = this.mathChannel.primaryOffset;
        this.mathChannel.secondaryRange = this.mathChannel.primaryRange;
        this.mathChannel.secondaryGain = this.mathChannel.primaryGain;
        this.lastTimeBase = this.timeBase;
    }

    /**
     * 重新计算已开启通道的最大最小值
     */
    public void flushEnabledChannels() {
        // Only enabled entries of channels are recomputed; refChannel and mathChannel are not in
        // that array.
        for (Channel channel : this.channels) {
            if (channel.enabled) {
                channel.updateExtremes();
            }
        }
    }

    /**
     * 将采集到的数组转换成电压值
     *
     * @param channel 通道索引
     * @return 返回转换后的波数组
     */
    public float[] convertToVolts(int channel) {
        if (channel < 0) {
            throw new IllegalArgumentException("channel index cannot be less than 0");
        }
        if (channel > 1) {
            throw new IllegalArgumentException("channel index cannot be greater than 1");
        }
        float[] returnValue = null;
        // Works on a locked copy, so the conversion itself runs without holding dataLock.
        short[] trace = this.copySamples(channel);
        if (trace == null) {
            return null;
        }
        if (trace.length <= 0)
            return null;
        VoltageScale v_range = this.channels[channel].primaryRange;
        ProbeRatio v_probe = this.channels[channel].primaryGain;//VP（选探针）
        float screenCentre = this.channels[channel].primaryOffset;

        if (trace.length > 0) {
            returnValue = new float[trace.length];
            for (int i = 0; i < trace.length; ++i) {
                short sample = trace[i];
                // Each raw count is worth voltsPerDivision/31. With a step of 0.5 V, offset 128
                // and sample 159: (159 - 128) × 0.5/31 = 0.5 V, one division above centre.
                double step = Calibration.voltsPerDivision(v_range, v_probe);
                // 采样值相对中心的偏移乘以每点电压
                float volts = (float) ((sample - screenCentre) * (step / 31));
                returnValue[i] = volts;
            }
        }

        return returnValue;
    }

    // Executors
    public abstract void setDdsRampDuty(short percent);
    public abstract void setDdsSwitch(short on);
    public abstract void setDdsSquareDuty(short percent);
    public abstract void setDdsTrapDuty(short rise, short high, short fall);
    public abstract void setDdsAmplitude(short millivolts);
    public abstract void setChannelLimits(int[] params);

    /**
     * Copies current sample buffer contents for a given channel and return it.
     * 从给定通道的缓冲区内获取数据并返回
     * @param channel Channel index.
     * @return short[] The copy, or null if channel has no data
     */
    public short[] copySamples(int channel) {
        if (channel < 0)
            throw new IllegalArgumentException("channel index cannot be less than 0");
        if (channel > 1)
            throw new IllegalArgumentException("channel index cannot be greater than 1");
        // Only the first sampleCount entries are copied, leaving out anything past the latest
        // frame. Reading the count and copying under the same lock keeps both consistent with
        // writers that also hold dataLock.
        synchronized (this.dataLock) {
            short[] data = this.channels[channel].samples;//采样信号
            int count = this.channels[channel].sampleCount;//最新的帧采集点数
            // A zero or negative count yields null, which convertToVolts passes on to its callers.
            if (count <= 0)
                return null;
            short[] returnData = new short[count];
            System.arraycopy(data, 0, returnData, 0, count);
            this.dataLock.notify();
            return returnData;
        }
    }

    public void clearSamples() {
        synchronized (this.dataLock) {
            // When stopped, the counts stay, so a frozen trace survives a time-base change; the
            // arrays themselves are not zeroed either way.
            if (this.running) { // clear samples
                for (int i = 0; i < this.channels.length; i++)
                    this.channels[i].sampleCount = 0;
            }
            this.dataLock.notify();
        }
    }

    /**
     * 获取开启的通道个数
     */
    public int countActiveChannels() {
        int count = 0;
        for (Channel s : this.channels) {
            if (s.enabled)
                count++;
        }
        return count;
    }

    public void setRunning(boolean running) {
        // If we stop, backup the enabled channels and corresponding voltDiv/probe
        if (!running && this.running)
            this.backupChannelSettings();
        this.running = running;
        // Every call, even one that leaves running unchanged, bumps queuedCommands and queues
        // RunningStatus.
        ScopeManager.device.countCommand();
        ScopeManager.device.queueCommand(CommandMessage.ScopeCommand.RunningStatus);
    }

    /**
     * 当前时基与上次时基的时间比例
     */
    public float timeBaseRatio() {
        // For example, a lastTimeBase of 1 ms/div and a timeBase of 500 us/div give 0.0005/0.001 =
        // 0.5. Equal time bases return 1 without calling ScaleMath.
        float multiplier = 1f;
        if (this.lastTimeBase != this.timeBase) {
            double oldSeconds = ScaleMath.toSeconds(this.lastTimeBase);
            double newSeconds = ScaleMath.toSeconds(this.timeBase);
            multiplier = (float) (newSeconds / oldSeconds);
        }
        return multiplier;
    }

    public abstract int getWorkType();


    public int getRefreshRate() {
        // Returns the fixed MIN_UPDATE_INTERVAL of 100 unless a subclass overrides it.
        return MIN_UPDATE_INTERVAL;
    }

    public void addCommands(int commands) {
        this.queuedCommands += commands;
    }

    /**
     * 选择当前通道
     */
    public void selectChannel(int channel) {
        // Out-of-range indices are ignored silently here, while copySamples and convertToVolts
        // throw for them.
        if (channel < 0)
            return;
        if (channel > 1)
            return;
        this.selectedChannel = channel;
    }


    private static final int MIN_UPDATE_INTERVAL = 100;


    public abstract void setDdsArb(short slot, float[] wave);
    public void addListeners(List<ScopeListener> eventListeners) {
        // Entries already present are skipped, then the caller's list is emptied, so the same list
        // cannot be passed again to re-add them.
        if (eventListeners == null)
            return;
        for (ScopeListener l : eventListeners) {
            if (!this.listeners.contains(l))
                this.listeners.add(l);
        }
        eventListeners.clear();
    }

    public void applyDefaults() {
        //  通道位置
        this.channels[0].primaryOffset = 192;
        this.channels[1].primaryOffset = 64;
        for (int chId = 0; chId < 1; chId++) {
            this.channels[chId].setEnabled(true);
            this.channels[chId].primaryRange = VoltageScale.Vdiv500mV;
            this.channels[chId].primaryGain = ProbeRatio.X1;
            //VP;探针倍率
        }

        // trigger set
        this.trigger.triggerChannel = 0;
        this.trigger.setHorizontalPosition(50f);
        this.trigger.triggerLevel = 128;
        this.trigger.triggerSlope = Slope.Rising;
        this.trigger.triggerMode = TriggerMode.Auto;
        // running becomes true before setTimeBase, so a time-base change below clears the sample
        // counts.
        this.setRunning(true);

        this.setSampleDepth(3072);
        this.setTimeBase(TimeBase.Tdiv500us);

        this.setCaptureMode(DisplayMode.Normal);
        this.measurer.items.clear();
        this.refChannel.setEnabled(false);
        this.mathChannel.setEnabled(false);
        this.fft.ready = false;
    }

    public void initializeDevice() {
        // Switch both screen channels to 500mV, AC
        int count = 2;
        // In replay mode only channel 0 is set up, centred at 128 like the traces
        // FileHelper.importCsv loads; otherwise both channels are placed at 192 and 64.
        if (ScopeManager.isReplay()) {
            this.channels[0].primaryOffset = 128;
            count =1;
        } else {
            this.channels[0].primaryOffset = 192;
            this.channels[1].primaryOffset = 64;
        }

        this.setSampleDepth(3072);
        // Here setTimeBase runs before setRunning(true), so samples are cleared only if the device
        // was already running.
        this.setTimeBase(TimeBase.Tdiv500us);

        this.setCaptureMode(DisplayMode.Normal);

        for (int i = 0; i < count; i++) {
            this.channels[i].setEnabled(true);
            this.channels[i].primaryRange = VoltageScale.Vdiv500mV;
            this.channels[i].primaryGain = ProbeRatio.X1;
            this.channels[i].coupling = Coupling.AC;
        }

        // trigger settings
        this.trigger.triggerChannel = 0;
        this.trigger.setHorizontalPosition(50f);
        this.trigger.setTriggerPosition(50f);
        this.trigger.triggerLevel = 128;
        this.trigger.triggerSlope = Slope.Rising;
        this.trigger.triggerMode = TriggerMode.Auto;
        this.setRunning(true);

        // Clear channels, aux and ext
        this.measurer.items.clear();
        this.refChannel.setEnabled(false);
        this.mathChannel.setEnabled(false);
        this.fft.ready = false;
    }

    public abstract void setReportedWorkType(short workType);
    public abstract void queueCommand(CommandMessage.ScopeCommand command);

    public abstract void startSampling();

    /**
     * 向设备下发全部设置
     */
    public abstract void sendAllSettings();

    public void applySettings(ScopeSettings settings) {
        this.measurer.items.clear();
        // settings.sampleDepth is used as the entry count. markers and measurements need at least
        // that many entries, and each marker must be a valid MeasureType ordinal, or an
        // ArrayIndexOutOfBoundsException escapes.
        for (int i = 0;i < settings.sampleDepth; i++){
            int msgId = settings.markers[i];
            int param = settings.measurements[i];
            MeasureType measureType = MeasureType.values()[msgId];
            Measurement deviceMessage = new Measurement(param, measureType);
            this.measurer.add(deviceMessage);
        }
        this.refChannel.setEnabled(false);
        this.mathChannel.setEnabled(false);
        this.fft.ready = false;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void notifyReady() {
        // Refresh events go out only in work type 0; in any other work type this method does
        // nothing.
        if (this.workType != 0)
            return;
        for (ScopeListener l : this.listeners)
            l.onRefresh();
    }

    public void notifyDmmReading(int eventId, double value,int params) {
        for (ScopeListener l : this.listeners)
            l.onDmmReading(eventId,value,params);
    }

    public void notifyAutoSetEnded() {
        for (ScopeListener l : this.listeners)
            l.onAutoSetEnded();
    }

    public void notifyInitialized() {
        for (ScopeListener l : this.listeners)
            l.onInitialized();
    }

    public void notifyConfigChanged() {
        for (ScopeListener l : this.listeners)
            l.onConfigChanged();
    }

    public void notifyLoadingSettings() {
        for (ScopeListener eventListener : this.listeners)
            eventListener.onLoadingSettings();
    }

    /**
     * Monitor for suspend and resume: resume() clears suspended and calls notifyAll while holding
     * it.
     */
    public final Object resumeLock = new Object();

    /**
     * 唤醒等待 resumeLock 的线程
     */
    public final void resume() {
        Log.d("GarnovoDevice", "onResume  被调用");
        // Clearing the flag inside the lock, before notifyAll, means a woken waiter that rechecks
        // suspended sees false.
        synchronized (resumeLock) {
            this.suspended = false;
            this.resumeLock.notifyAll();
        }
    }

    /**
     * 关闭连接设备
     */
    public void close() {
        Log.d("GarnovoDevice", "close 被调用");
        synchronized (this.closeLock) {
            this.closed = true;
        }
        // closed is already set under closeLock, so threads woken on resumeLock by resume() can
        // observe that the device is closed.
        this.resume();
    }

    // 命令计数加一
    public void countCommand() {
        this.queuedCommands++;
    }

}
