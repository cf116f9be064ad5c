/*
 * Wraps the static ScopeManager and its current device behind one shared instance, so screens read
 * and change scope settings without touching the device directly. Nearly every member first checks
 * ScopeManager.device for null and then returns a neutral value such as 0, -1, null, false or
 * empty text, or does nothing, so screens may call it while no scope is connected. Setters that
 * change hardware state compare with the current value, call countCommand, store the value on the
 * device model and queue a matching CommandMessage command. Reference and math changes are
 * announced only through the listeners list, and files live in the directory from getStorePath.
 */
package app.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.model.AmplitudeUnit;
import app.core.model.Coupling;
import app.core.model.CursorMode;
import app.core.model.DisplayMode;
import app.core.model.MeasureType;
import app.core.model.Measurement;
import app.core.model.ProbeRatio;
import app.core.model.Slope;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;
import app.core.model.VerticalScale;
import app.core.model.VoltageScale;
import app.core.model.WindowFunction;
import app.display.ValueFormat;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080api.HtScopeView;
import garnovo.scope.AutoSet;
import garnovo.scope.Channel;
import garnovo.scope.CommandMessage;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ListenerEntry;
import garnovo.scope.MathChannel;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import garnovo.scope.ScopeSettings;
import scope.format.Calibration;
import scope.format.VoltageFormatter;

/**
 * The one model object the screens share. Every member reads or writes ScopeManager and its
 * device; the state listeners hear about the reference and math channels, which the device does
 * not report.
 */
public class ChannelConfig implements UsbCallbacks {

    /**
     * The single shared instance; screens reach it through this field or by casting a presenter's
     * store or a controller's device.
     */
    public static final ChannelConfig instance = new ChannelConfig();

    /** Reference and math channel events; see UsbCallbacks.UsbStateListener. */
    public final List<UsbStateListener> listeners = new ArrayList<>();

    /** Settings handed to a new device when it connects; null means the device defaults. */
    public ScopeSettings connectionSettings;

    /** The math channel of the current device, as a list (empty without a device). */
    public final List<Channel> mathChannels = new AbstractList<Channel>() {
        // get ignores the index and returns the device's math channel, so the list reports one
        // element while a device exists and none otherwise.
        @Override
        public Channel get(int index) {
            return getMathChannel();
        }

        @Override
        public int size() {
            return ScopeManager.device == null ? 0 : 1;
        }
    };

    /** The trigger level last used on each channel, -1 until that channel is the source. */
    public final float[] triggerLevels = {-1f, -1f};

    /** The channel new measurements are taken on. */
    public int selectedMeasure;

    /**
     * Filled by readDeviceInfo; until then it is null and the version and serial getters return
     * null.
     */
    public Map<String, String> deviceInfo;

    // Listeners

    /**
     * The listener waits in ScopeManager.listeners, which every new device takes over, and the
     * current device gets it at once.
     */
    public void addListener(ScopeListener listener) {
        // The contains check keeps a screen that registers again after being recreated from
        // queuing the same listener twice.
        if (!ScopeManager.listeners.contains(listener)) {
            ScopeManager.listeners.add(listener);
        }
        if (ScopeManager.device != null) {
            // The whole pending list is handed to the current device, not only the listener just
            // added.
            ScopeManager.device.addListeners(ScopeManager.listeners);
        }
    }

    public void addListener(ListenerEntry entry) {
        // These entries go to a separate registry, not the ScopeListener list, and removeCallback
        // does not remove them.
        ScopeManager.listenerRegistry.listeners.add(entry);
    }

    public void removeCallback(ScopeListener listener) {
        // Removes from both places addListener(ScopeListener) wrote to, so the listener neither
        // hears the current device nor is handed to the next one.
        ScopeManager.listeners.remove(listener);
        if (ScopeManager.device != null) {
            ScopeManager.device.listeners.remove(listener);
        }
    }

    // Acquisition

    public boolean isRunning() {
        return ScopeManager.isRunning();
    }

    public boolean isStopped() {
        return !ScopeManager.isRunning();
    }

    public void toggleRun() {
        if (ScopeManager.device != null) {
            // Flips the device's own running flag; with no device the call does nothing.
            ScopeManager.device.setRunning(!ScopeManager.device.running);
        }
    }

    /** Clears the data the device holds. */
    public void clearData() {
        if (ScopeManager.device != null) {
            ScopeManager.device.clearData();
        }
    }

    /** True while a device is open. */
    public boolean isEnabled() {
        // A device that still exists but is marked closed counts as not enabled.
        return ScopeManager.device != null && !ScopeManager.device.closed;
    }

    /** True when the last frame triggered. */
    public boolean isTriggered() {
        return ScopeManager.device != null && ScopeManager.device.triggered;
    }

    public boolean isAutosetRunning() {
        // With no device this reports false; with one, autoset counts as running until its state
        // reaches Ended.
        return ScopeManager.device != null && ScopeManager.device.autoSet.state != AutoSet.AutoSetState.Ended;
    }

    public void startAutoset() {
        if (ScopeManager.device != null) {
            // Only asks the device to start; isAutosetRunning reports progress afterwards.
            ScopeManager.device.requestAutoSet();
        }
    }

    public void setTimeBase(int index) {
        GarnovoDevice device = ScopeManager.device;
        if (device == null) {
            return;
        }
        // index is a TimeBase ordinal; a value outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        device.setTimeBase(TimeBase.values()[index]);
        device.countCommand();
        // The TimeBaseDiv command is queued right after countCommand, as in every setter here that
        // queues one.
        device.queueCommand(CommandMessage.ScopeCommand.TimeBaseDiv);
    }

    public TimeBase getTimeBase() {
        return ScopeManager.getTimeBase();
    }

    /** A new intent asked for the settings to be sent to the device again. */
    public boolean isUpdatePending() {
        return ScopeManager.device != null && ScopeManager.device.needsRefresh;
    }

    public void applyPendingUpdate() {
        // Precondition: a connected device, as this method reads ScopeManager.device without a
        // null check, so callers test isUpdatePending first. The flag is cleared before the
        // resend, so isUpdatePending reports false until something sets it again.
        ScopeManager.device.needsRefresh = false;
        ScopeManager.device.sendAllSettings();
    }

    /** The current device is about to be replaced. */
    public void prepareConnection() {
        // Each listener's onClosed runs in list order, before the next device is connected.
        for (UsbStateListener listener : listeners) {
            listener.onClosed();
        }
    }

    // Channels

    public int getChannelCount() {
        return ScopeManager.getChannelCount();
    }

    public String getChannelReading(int channel) {
        if (ScopeManager.device == null) {
            // Empty text with no device, so a label bound to it shows nothing.
            return "";
        }
        Channel ch = ScopeManager.device.channels[channel];
        // The text is the volts per division computed from the channel's range and gain, then
        // formatted by VoltageFormatter.
        return VoltageFormatter.formatVolts(Calibration.voltsPerDivision(ch.primaryRange, ch.primaryGain), 2);
    }

    public boolean isChannelEnabled(int channel) {
        return ScopeManager.getChannelEnabled()[channel];
    }

    public void setChannelEnabled(int channel, boolean enabled) {
        GarnovoDevice device = ScopeManager.device;
        // Asking for the state the channel already has sends nothing, so repeated taps queue no
        // duplicate commands.
        if (device == null || device.channels[channel].enabled == enabled) {
            return;
        }
        device.countCommand();
        device.channels[channel].setEnabled(enabled);
        // Channel 0 maps to the CH1 command and every other index to CH2, so only two hardware
        // channels are addressed.
        device.queueCommand(channel == 0 ? CommandMessage.ScopeCommand.CH1_Status : CommandMessage.ScopeCommand.CH2_Status);
    }

    public float getChannelOffset(int channel) {
        return ScopeManager.device == null ? 0f : ScopeManager.device.channels[channel].primaryOffset;
    }

    public void setChannelOffset(int channel, float offset) {
        ScopeManager.setChannelLevel(channel, offset);
    }

    public Coupling getChannelCoupling(int channel) {
        return ScopeManager.getChannelCoupling(channel);
    }

    public void setCoupling(int channel, Coupling coupling) {
        ScopeManager.setInputCoupling(channel, coupling);
    }

    public void setProbeRatio(int channel, ProbeRatio ratio) {
        ScopeManager.setAttenuationFactor(channel, ratio);
    }

    public VoltageScale getVoltageScale(int channel) {
        // null with no device; callers must handle that before calling ordinal or name on the
        // result.
        return ScopeManager.device == null ? null : ScopeManager.device.channels[channel].primaryRange;
    }

    public void setVoltageDiv(int channel, int index) {
        GarnovoDevice device = ScopeManager.device;
        // Same no-op rule as setChannelEnabled: an index naming the current range queues nothing,
        // and index must be a valid VoltageScale ordinal.
        if (device == null || device.channels[channel].primaryRange == VoltageScale.values()[index]) {
            return;
        }
        device.countCommand();
        device.channels[channel].primaryRange = VoltageScale.values()[index];
        device.queueCommand(channel == 0 ? CommandMessage.ScopeCommand.CH1_VoltsPerDivision : CommandMessage.ScopeCommand.CH2_VoltsPerDivision);
    }

    /** The device sends a channel's paused flag as its bandwidth limit. */
    public boolean isBandwidthLimited(int channel) {
        return ScopeManager.device != null && ScopeManager.device.channels[channel].bandwidthLimited;
    }

    public void setBandwidthLimit(int channel, boolean limited) {
        GarnovoDevice device = ScopeManager.device;
        if (device == null || device.channels[channel].bandwidthLimited == limited) {
            return;
        }
        device.countCommand();
        // Same compare, count, store and queue order as setChannelEnabled, using the CH1 and CH2
        // BandWidth commands.
        device.channels[channel].setBandwidthLimited(limited);
        device.queueCommand(channel == 0 ? CommandMessage.ScopeCommand.CH1_BandWidth : CommandMessage.ScopeCommand.CH2_BandWidth);
    }

    public void selectChannel(int channel) {
        if (ScopeManager.device != null) {
            // Only the device's selection changes here; applySelection is the separate step that
            // calls ScopeManager.refresh.
            ScopeManager.device.selectChannel(channel);
        }
    }

    public void applySelection() {
        ScopeManager.refresh();
    }

    // Trigger

    public float getTriggerLevel() {
        return ScopeManager.getTriggerLevel();
    }

    public float getTriggerLevel(int channel) {
        // A negative stored level means the channel has not been the source yet, so the
        // device-wide level stands in; with triggerLevels {-1, 0.5}, channel 0 gets ScopeManager's
        // level and channel 1 gets 0.5.
        return triggerLevels[channel] < 0 ? ScopeManager.getTriggerLevel() : triggerLevels[channel];
    }

    public void setTriggerLevel(float level) {
        ScopeManager.setTriggerLevel(level);
        // The level is saved under whichever channel is the source at the time of the call, so
        // when both change, setTriggerChannel has to run before setTriggerLevel.
        triggerLevels[ScopeManager.getTriggerSource()] = level;
    }

    public int getTriggerSource() {
        return ScopeManager.getTriggerSource();
    }

    public void setTriggerChannel(int channel) {
        // triggerLevels is left alone; the saved level for the new source is read later by
        // getTriggerLevel(channel).
        ScopeManager.setTriggerSource(channel);
    }

    public void setTriggerMode(TriggerMode mode) {
        if (ScopeManager.device != null) {
            // Only the model changes; a mode change without a following commit stays on the device
            // object.
            ScopeManager.device.trigger.triggerMode = mode;
        }
    }

    /** Sends the trigger sweep set by setTriggerMode. */
    public void commit() {
        GarnovoDevice device = ScopeManager.device;
        if (device != null) {
            device.countCommand();
            device.queueCommand(CommandMessage.ScopeCommand.Trigger_Sweep);
        }
    }

    public void setTriggerSlope(Slope slope) {
        GarnovoDevice device = ScopeManager.device;
        if (device != null) {
            // Unlike the mode, the slope is stored and queued in one call.
            device.countCommand();
            device.trigger.triggerSlope = slope;
            device.queueCommand(CommandMessage.ScopeCommand.Trigger_Slope);
        }
    }

    /** Roll mode has no trigger, so its marker is hidden. */
    public boolean isTriggerMarkerVisible() {
        return !isScrollMode();
    }

    // Cursors

    public boolean isCursorEnabled() {
        return ScopeManager.isCursorEnabled();
    }

    public CursorMode getCursorMode() {
        // With no device the mode reads as CROSS.
        return ScopeManager.device == null ? CursorMode.CROSS : ScopeManager.device.cursorConfig.mode;
    }

    public void setCursorMode(CursorMode mode) {
        if (ScopeManager.device != null) {
            ScopeManager.device.cursorConfig.mode = mode;
            // With no device the change is dropped and the getter keeps reporting CROSS.
            ScopeManager.refresh();
        }
    }

    /** The trace cursor sits on the FFT. */
    public boolean isCursorLocked() {
        return ScopeManager.isCursorOnFft();
    }

    public int getCursorChannel() {
        return ScopeManager.getSelectedChannel();
    }

    public boolean isScrollMode() {
        // Roll is the only display mode treated as scroll mode, which in turn hides the trigger
        // marker.
        return ScopeManager.getAcquireMode() == DisplayMode.Roll;
    }

    /** The display is held while the trace cursor is on the FFT. */
    public boolean isFrozen() {
        return ScopeManager.isHoldEnabled();
    }

    /** The frequency under the FFT trace cursor while held, else empty. */
    public String getStatusText() {
        if (!isFrozen()) {
            return "";
        }
        GarnovoDevice device = ScopeManager.device;
        int cursorX = ScopeManager.getTraceCursorX();
        // -1000 is the middle bin, another negative value a bin, and any other the cursor's x
        HtScopeView view = MainFragment.scopeView;
        // Example with halfBufferSize 512: cursorX -1000 gives bin 256, cursorX -40 gives bin 40,
        // and cursorX 300 on a view with startX 0 and endX 600 gives round(300 * 512 / 600) = 256.
        int bin = cursorX == -1000 ? device.fft.halfBufferSize / 2 : cursorX < 0 ? -cursorX
                : Math.round((cursorX - view.getStartX()) * device.fft.halfBufferSize / view.getEndX());
        // The bin becomes a frequency as bin * sampleRate / bufferSize; bin 256 at a rate of
        // 1000000 with bufferSize 1024 gives 250000.
        return ValueFormat.formatFrequency(bin * device.getSampleRate() / device.fft.bufferSize);
    }

    // Measurements

    /** Adds the measurement on the selected channel; true when it was already there. */
    public boolean addMeasure(MeasureType type) {
        List<Measurement> items = ScopeManager.getMeasurements();
        // With no measurement list nothing is added and false is returned.
        if (items == null) {
            return false;
        }
        for (Measurement item : items) {
            // A duplicate is the same type on the same channel; the same type on the other channel
            // is added as a separate entry.
            if (item.type == type && item.index == selectedMeasure) {
                return true;
            }
        }
        items.add(new Measurement(selectedMeasure, type));
        return false;
    }

    public int getSelectedMeasure() {
        return selectedMeasure;
    }

    public void selectMeasure(int channel) {
        // No range check; the value becomes the channel index of later measurements.
        selectedMeasure = channel;
    }

    // FFT

    public boolean isFftEnabled() {
        return ScopeManager.device != null && ScopeManager.device.fft.ready;
    }

    public void setFftEnabled(boolean enabled) {
        if (ScopeManager.device != null) {
            // fft.ready serves as the enable flag, read back by isFftEnabled. This and the other
            // FFT setters write the device's fft model and call ScopeManager.refresh without
            // queuing any command.
            ScopeManager.device.fft.ready = enabled;
            ScopeManager.refresh();
        }
    }

    public int getSourceIndex() {
        // 0 with no device, so an FFT screen starts from the first channel.
        return ScopeManager.device == null ? 0 : ScopeManager.device.fft.channel;
    }

    public void setSourceIndex(int channel) {
        if (ScopeManager.device != null) {
            ScopeManager.device.fft.channel = channel;
            ScopeManager.refresh();
        }
    }

    public WindowFunction getWindowFunction() {
        return ScopeManager.device == null ? null : ScopeManager.device.fft.window;
    }

    public void setWindowFunction(WindowFunction window) {
        if (ScopeManager.device != null) {
            ScopeManager.device.fft.window = window;
            ScopeManager.refresh();
        }
    }

    public AmplitudeUnit getAmplitudeUnit() {
        return ScopeManager.device == null ? null : ScopeManager.device.fft.format;
    }

    public void setAmplitudeUnit(AmplitudeUnit unit) {
        if (ScopeManager.device != null) {
            ScopeManager.device.fft.format = unit;
            ScopeManager.refresh();
        }
    }

    public VerticalScale getVerticalScale() {
        return ScopeManager.device == null ? null : ScopeManager.device.fft.overlay;
    }

    public void setVerticalScale(VerticalScale scale) {
        if (ScopeManager.device != null) {
            ScopeManager.device.fft.overlay = scale;
            ScopeManager.refresh();
        }
    }

    // Math channel

    public MathChannel getMathChannel() {
        return ScopeManager.device == null ? null : ScopeManager.device.mathChannel;
    }

    public boolean isMathEnabled() {
        return ScopeManager.device != null && ScopeManager.device.mathChannel.enabled;
    }

    /** The math marker level. */
    public float getMathLevel() {
        return ScopeManager.device == null ? 0f : ScopeManager.device.mathChannel.primaryOffset;
    }

    /** Tells the listeners that the math channel's settings changed. */
    public void setMathChannel(MathChannel channel) {
        // Nothing is written to the device; listeners receive the channel exactly as it was passed
        // in.
        for (UsbStateListener listener : listeners) {
            listener.onSettingsChanged(channel);
        }
    }

    public int getMathSourceA() {
        // -1 stands for no device here, as in getMathSourceB and getMathOperation.
        return ScopeManager.device == null ? -1 : ScopeManager.device.mathChannel.sourceA;
    }

    public void setMathSourceA(int source) {
        if (ScopeManager.device != null) {
            // Goes through MathChannel's setter instead of writing the field, unlike
            // setMathVoltageScale.
            ScopeManager.device.mathChannel.setSourceA(source);
        }
    }

    public int getMathSourceB() {
        return ScopeManager.device == null ? -1 : ScopeManager.device.mathChannel.sourceB;
    }

    public void setMathSourceB(int source) {
        if (ScopeManager.device != null) {
            ScopeManager.device.mathChannel.setSourceB(source);
        }
    }

    public int getMathVoltage() {
        // Precondition: a connected device, since ScopeManager.device is read without a null
        // check; the result is the range's ordinal.
        return ScopeManager.device.mathChannel.primaryRange.ordinal();
    }

    public void setMathVoltageScale(VoltageScale scale) {
        if (ScopeManager.device != null) {
            // Stored on the model only; no command is queued, and listeners hear of it only
            // through setMathChannel.
            ScopeManager.device.mathChannel.primaryRange = scale;
        }
    }

    public int getMathOperation() {
        return ScopeManager.device == null ? -1 : ScopeManager.device.mathChannel.operator.ordinal();
    }

    // Reference channel

    public Channel getRefChannel() {
        return ScopeManager.device == null ? null : ScopeManager.device.refChannel;
    }

    /** True once a reference has been loaded. */
    public boolean isRefEnabled() {
        // Judged only by sampleCount being above 0, not by the channel's enabled flag.
        return ScopeManager.device != null && ScopeManager.device.refChannel.sampleCount > 0;
    }

    /** The reference marker position. */
    public float getRefLevel() {
        return ScopeManager.device == null ? 0f : ScopeManager.device.refChannel.primaryOffset;
    }

    /** Tells the listeners that the reference channel's settings changed. */
    public void applyRefSettings(Channel channel) {
        // Like setMathChannel, this only notifies listeners; MainFragment calls it after writing
        // the new offset into the reference channel.
        for (UsbStateListener listener : listeners) {
            listener.onChannelChanged(channel);
        }
    }

    // Files

    /** The directory files are saved to and loaded from, ending with a separator; null: the app's own. */
    public String storePath;

    /** The storage directory, ending with a separator, or null when there is none. */
    public String getStorePath() {
        // An explicit path wins. Otherwise the app's external files directory is used, and null
        // comes back when ScopeManager has no context or external storage is unavailable.
        if (storePath != null) {
            return storePath;
        }
        File dir = ScopeManager.appContext == null ? null : ScopeManager.appContext.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath() + File.separator;
    }

    public String getFileName() {
        // Fourteen digits running from year to second in the default time zone, so two calls
        // within the same second give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static boolean saveFile(String path, byte[] data) {
        // try-with-resources closes the stream on both paths; any IOException, a missing directory
        // included, turns into false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The names in the storage directory that end with the extension; null when there are none. */
    public String[] listFiles(String extension) {
        String dir = getStorePath();
        // A missing directory or an I/O error makes File.list return null, which is passed on as
        // is.
        String[] names = dir == null ? null : new File(dir).list(new ExtensionFilter(this, extension));
        // An empty listing is also reported as null, so callers check only for null.
        return names == null || names.length == 0 ? null : names;
    }

    public static byte[] readBytes(String path) {
        File file = new File(path);
        // The buffer is sized from file.length(); a missing file fails when the stream opens, and
        // null is returned.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                // read may deliver fewer bytes than asked, so the loop continues from the offset
                // already filled; an end of stream before the buffer is full returns null.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Loads a saved .csv file into channel 1. */
    public void exportCsv(String name) {
        // The whole file is read into memory, and the bytes, or null on a read failure, go to
        // ScopeManager.setChannelData.
        ScopeManager.setChannelData(readBytes(getStorePath() + name));
    }

    /** Loads a saved .rfc file as the reference channel. */
    public void exportRfc(String name) {
        // Only when ScopeManager accepts the bytes is the reference channel enabled and each
        // listener told; a rejected file reaches no listener.
        if (ScopeManager.loadChannelData(readBytes(getStorePath() + name))) {
            Channel ref = getRefChannel();
            // Enabled before the listeners run, so onDataChanged sees an enabled channel.
            ref.setEnabled(true);
            for (UsbStateListener listener : listeners) {
                listener.onDataChanged(ref);
            }
        }
    }

    // Device information

    public void readDeviceInfo() {
        // Keeps the map ScopeManager returns now; the getters below read it until the next call.
        deviceInfo = ScopeManager.getDeviceInfo();
    }

    public String getArmVersion() {
        return deviceInfo == null ? null : deviceInfo.get("ArmVersion");
    }

    public String getSerialNumber() {
        return deviceInfo == null ? null : deviceInfo.get("ProductSN");
    }

    // Work mode: 0 DSO, 1 DMM, 2 DDS

    public int getWorkMode() {
        return ScopeManager.getWorkType();
    }

    public void setWorkMode(short mode) {
        if (ScopeManager.device != null) {
            // The mode value is passed through without a range check.
            ScopeManager.device.setWorkType(mode);
        }
    }

    /** Acquisition stops when the device leaves DSO mode. */
    public void stopOutsideDso(short mode) {
        // Only a running device in a mode other than 0 is stopped; switching back to 0 does not
        // restart it.
        if (ScopeManager.device != null && mode != 0 && ScopeManager.device.running) {
            ScopeManager.device.setRunning(false);
        }
    }

    // DMM

    public void setDmmType(int type) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDmmType(type);
        }
    }

    public void requestDmmData() {
        if (ScopeManager.device != null) {
            ScopeManager.device.requestDmmData();
        }
    }

    // DDS

    /** Reads the generator's settings back; they arrive as ScopeListener.onDdsSettings. */
    public void readDdsSettings() {
        if (ScopeManager.device != null) {
            ScopeManager.device.sendCommand(CommandMessage.ScopeCommand.DdsAllSettings);
        }
    }

    public void setOutputState(int state) {
        if (ScopeManager.device != null) {
            // The int is narrowed to short, so a value outside the short range wraps.
            ScopeManager.device.setDdsSwitch((short) state);
        }
    }

    public void setWaveType(short type) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDdsType(type);
        }
    }

    public void setFrequency(long hertz) {
        if (ScopeManager.device != null) {
            // hertz passes through as a long, while the other generator setters take short values.
            ScopeManager.device.setDdsFrequency(hertz);
        }
    }

    public void setAmplitude(short millivolts) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDdsAmplitude(millivolts);
        }
    }

    public void setOffset(short millivolts) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDdsOffset(millivolts);
        }
    }

    public void setDutyCycle(short percent) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDdsSquareDuty(percent);
        }
    }

    public void setTriangleDutyCycle(short percent) {
        if (ScopeManager.device != null) {
            ScopeManager.device.setDdsRampDuty(percent);
        }
    }

    public void setTrapezoidDuty(short rise, short high, short fall) {
        if (ScopeManager.device != null) {
            // The three trapezoid parts go to the device in one call, in rise, high, fall order.
            ScopeManager.device.setDdsTrapDuty(rise, high, fall);
        }
    }

    /** Uploads 512 points of -1..1 to arbitrary wave slot `slot` (0-3). */
    public void setArbWave(float[] data, int slot) {
        if (ScopeManager.device != null) {
            // slot is narrowed to short for the device call; data is passed as given.
            ScopeManager.device.setDdsArb((short) slot, data);
        }
    }
}
