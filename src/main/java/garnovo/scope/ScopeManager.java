package garnovo.scope;

import android.annotation.SuppressLint;
import android.content.Context;

import scope.format.Calibration;
import scope.format.ScaleMath;
import app.core.model.AmplitudeUnit;
import app.core.model.ConnectionState;
import app.core.model.Coupling;
import app.core.model.CursorMode;
import app.core.model.DisplayMode;
import app.core.model.Measurement;
import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.VerticalScale;
import app.core.model.VoltageScale;
import app.display.ValueFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over the oscilloscope device.
 * Provides static methods for device management, data access, and settings control.
 */
public class ScopeManager {
    /** Application context. */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    
    /** Current device instance. */
    public static GarnovoDevice device;
    
    /** List of registered listeners for device events. */
    public static final List<ScopeListener> listeners = new ArrayList<>();
    
    /** Registry of listeners that receive formatted position text. */
    public static ThrottleGate listenerRegistry = new ThrottleGate();
    
    /** Current device connection state. */
    public static ConnectionState connectionState;
    
    /** Connector created for the connection address. */
    public static TcpDsoConnector connectionInfo;
    /**
     * Checks if acquisition is currently running.
     * @return true if acquiring data
     */
    public static boolean isRunning() {
        // With no device, every getter in this class returns a fixed default instead of throwing.
        // This one reports not running.
        return (device != null && device.running);
    }

    /**
     * Gets whether the scope is in hold mode.
     * @return true if hold is enabled
     */
    public static boolean isHoldEnabled() {
        return (device == null ? false : device.traceCursor.enabled);
    }

    /**
     * Refreshes the device state.
     */
    public static void refresh() {
        if (device == null) return;

        // Refresh changes no state here; it only raises the device's disconnect notification.
        device.notifyConfigChanged();
    }

    /**
     * Updates the scale offset from horizontal position.
     */
    public static void updateOffset() {
        if (device == null) return;

        // Offset in samples = (horizontalPos - 50) / 100 * depth, so 50 is the centre. For
        // example, pos 75 with depth 4000 gives 25 / 100 * 4000 = 1000, and pos 25 gives -1000.
        device.positionOffset = (float) ((getHorizontalPos() - 50.0f) / 100.0 * getMemoryDepth());
    }

    /**
     * Stops data acquisition.
     */
    public static void stopAcquisition() {
        // Precondition: device is non-null; this method does not check it.
        device.updating = false;
        device.setRunning(false);
        device.notifyConfigChanged();
    }

    /**
     * Called when a device connection is established.
     */
    public static void onConnected() {
        // The state is set before branching. In DSO mode (work mode 0) all settings are read back
        // from the device; otherwise the data is cleared.
        connectionState = ConnectionState.Connected;
        if (getWorkType() == 0) {
            device.notifyConfigChanged();
            // countCommand() precedes every queueCommand() call, as in the setters below.
            device.countCommand();
            device.queueCommand(CommandMessage.ScopeCommand.ReadAllSetting);
        } else {
            device.countCommand();
            device.queueCommand(CommandMessage.ScopeCommand.clearData);
        }
        device.readingEnabled = true;
        device.notifyInitialized();
        device.notifyLoadingSettings();
    }

    /**
     * Exits roll mode if currently active.
     */
    public static void exitRollMode() {
        // This compares declaration order. Only time bases declared before Tdiv100ms leave roll
        // mode, so reordering TimeBase changes this test.
        if (device.captureMode == DisplayMode.Roll && device.timeBase.ordinal() < TimeBase.Tdiv100ms.ordinal()) {
            device.countCommand();
            device.setCaptureMode(DisplayMode.Normal);
            device.queueCommand(CommandMessage.ScopeCommand.CaptureMode);
        }
    }

    /**
     * Turns the cursors off; when they were on the FFT, also resets the cursor mode and makes the
     * first enabled channel the source channel.
     */
    public static void disableCursor() {
        // enabled is cleared even when onFft is false. The reset below runs only if both flags
        // were set.
        if (device.cursorConfig.enabled) {
            device.cursorConfig.enabled = false;
            if (device.cursorConfig.onFft) {
                device.cursorConfig.onFft = false;
                device.cursorConfig.mode = CursorMode.CROSS;
                // Falls back to channel 0 when no channel is enabled.
                int activeChannelIndex = 0;
                if (device.countActiveChannels() > 0) {
                    // Picks the lowest enabled index.
                    for (int chIndex = 0; chIndex < device.channels.length; chIndex++) {
                        if (device.channels[chIndex].enabled) {
                            activeChannelIndex = chIndex;
                            break;
                        }
                    }
                }
                // setSourceChannel throws for anything but 0 or 1.
                device.cursorConfig.setSourceChannel(activeChannelIndex);
                device.traceCursor.enabled = false;
                device.notifyConfigChanged();
            }
        }
    }

    /**
     * Gets the coupling mode for a channel.
     * @param channelIndex the channel index (0-1)
     * @return coupling mode
     */
    public static Coupling getChannelCoupling(int channelIndex) {
        // Out-of-range indices and a missing device both answer GND rather than throwing.
        if (channelIndex < 0 || channelIndex > 1) return Coupling.GND;
        return (device == null ? Coupling.GND : device.channels[channelIndex].coupling);
    }

    /**
     * Gets the current measurement values.
     * @return list of measurements, or null if no device
     */
    public static List<Measurement> getMeasurements() {
        // Returns the queue's own list reference, so callers see later changes to it.
        return (device == null ? null : device.measurer.items);
    }

    /**
     * Gets the current display/acquisition mode.
     * @return display mode
     */
    public static DisplayMode getAcquireMode() {
        return (device == null ? DisplayMode.Normal : device.captureMode);
    }

    /**
     * Gets the enabled state of all channels.
     * @return array of two enabled flags
     */
    public static boolean[] getChannelEnabled() {
        boolean[] enabledFlags = new boolean[2];
        for (int i = 0; i < enabledFlags.length; ++i) enabledFlags[i] = false;
        if (device == null) return enabledFlags;
        // The result array has two slots, so this assumes the device has at most two channels.
        for (int i = 0; i < device.channels.length; ++i) {
            enabledFlags[i] = device.channels[i].enabled;
        }
        return enabledFlags;
    }

    /**
     * Gets the index of the selected channel.
     * @return channel index (0-1)
     */
    public static int getSelectedChannel() {
        return (device == null ? 0 : device.cursorConfig.sourceChannel);
    }

    /**
     * Gets the vertical range (reference level).
     * @return vertical range value
     */
    public static float getVerticalRange() {
        // The reference level acts as the zero line in getMeasuredValue. With no device it is 128.
        return (device == null ? 128.0f : device.fft.levelOfTheFictionalOrigin);
    }

    /**
     * Gets the vertical unit (scale).
     * @return vertical scale
     */
    public static VerticalScale getVerticalUnit() {
        return (device == null ? VerticalScale.VerticalS1mV : device.fft.overlay);
    }
    public static boolean isSampling(){
        return (device == null ? false : device.updating);
    }
    /**
     * Gets the memory depth (sample depth).
     * @return memory depth in samples
     */
    public static int getMemoryDepth() {
        return (device == null ? 0 : device.sampleDepth);
    }

    /**
     * Gets the device information map.
     * @return device info map, or null
     */
    public static Map<String, String> getDeviceInfo() {
        if (!(device instanceof UsbScopeConnector)) return null;
        return ((UsbScopeConnector) device).dmmInfo;
    }

    /**
     * Gets the current buffer size.
     * @return selected channel buffer size
     */
    public static int getBufferSize() {
        return (device == null ? 0 : device.selectedChannel);
    }

    /**
     * Gets the horizontal time base.
     * @return time base enum value
     */
    public static TimeBase getTimeBase() {
        return (device == null ? TimeBase.Tdiv20us : device.timeBase);
    }

    /**
     * Gets the trace cursor's x position.
     * @return x position
     */
    public static int getTraceCursorX() {
        return (device == null ? 0 : device.traceCursor.value);
    }
    /**
     * Gets the trigger level.
     * @return trigger level value
     */
    public static float getTriggerLevel() {
        // With no device this is -1, which setTriggerLevel never stores, since it rejects values
        // below 0.
        return (device == null ? -1.0f : device.trigger.triggerLevel);
    }

    /**
     * Gets the trigger source channel.
     * @return source channel index
     */
    public static int getTriggerSource() {
        return (device == null ? 0 : device.trigger.triggerChannel);
    }

    /**
     * Gets the time scale.
     * @return time scale value
     */
    public static float getTimeScale() {
        return (device == null ? 0.0f : device.trigger.triggerPosition);
    }

    /**
     * Gets the horizontal trigger position.
     * @return horizontal position
     */
    public static float getHorizontalPos() {
        return (device == null ? 0.0f : device.trigger.horizontalPosition);
    }

    /**
     * Gets the current scale offset.
     * @return scale value
     */
    public static float getOffset() {
        return (device == null ? 0.0f : device.positionOffset);
    }
    /**
     * Gets the device's work mode: 0 DSO, 1 DMM, 2 DDS.
     * @return the work mode
     */
    public static int getWorkType() {
        // It is 0 whenever device is null.
        return (device == null ? 0 : device.getWorkType());
    }

    /**
     * Checks if the cursors are shown.
     * @return true if the cursors are on
     */
    public static boolean isCursorEnabled() {
        return (device == null ? false : device.cursorConfig.enabled);
    }

    /**
     * Checks if the cursor source is the FFT.
     * @return true if the cursors are on the FFT
     */
    public static boolean isCursorOnFft() {
        return (device == null ? false : device.cursorConfig.onFft);
    }
    /**
     * Checks if the device is a UsbScopeConnector.
     * @return true if offline mode
     */
    public static boolean isOfflineMode() {
        return (device == null ? false : (device instanceof UsbScopeConnector));
    }

    /**
     * Maps the sample at a position to a vertical display value.
     * @param position sample index
     * @return vertical display value
     */
    public static short getMeasuredValue(int position) {
        // Precondition: device is non-null and position is a valid index into fftOutput.
        Channel targetChannel = device.channels[getSelectedChannel()];
        double sampleValue = getSampleValue(position);
        double centeredValue = targetChannel.toVolts(sampleValue);
        // dB = 20 * log10(V); for example, 0.1 V gives -20 dB. Zero volts keeps db at 0, which
        // returns the reference level below.
        if (device.fft.format == AmplitudeUnit.dBrms) {
            int triggerChannelIndex = device.cursorConfig.sourceChannel;
            double voltageAtTrigger = device.channels[triggerChannelIndex].toVolts(sampleValue);
            double db = 0.0;
            if (voltageAtTrigger != 0.0) {
                double ln10 = Math.log(10.0);
                db = 20.0 * (Math.log(Math.abs(voltageAtTrigger)) / ln10);
            }
            // The round trip through the display formatter rounds db to the formatter's precision.
            // A comma decimal separator is read as a point.
            String formatted = ValueFormat.formatDecibels(db);
            String cleanedDb = (formatted.replace(" ", "").replace("dB", "").replace(',', '.'));
            double dbValue = Double.parseDouble(cleanedDb);
            short secondVal = (short) getVerticalRange();
            // 0 dB sits exactly on the reference line.
            if (dbValue == 0.0) return secondVal;

            double rangeLimit = 0.0;
            AmplitudeUnit referenceUnit = device.fft.format;
            int verticalUnitOrdinal = device.fft.overlay.ordinal();
            AmplitudeUnit vrmsUnit = AmplitudeUnit.Vrms;
            if (referenceUnit == vrmsUnit) {
                switch (verticalUnitOrdinal) {
                    case 0:
                        rangeLimit = 1.0;
                        break;
                    case 1:
                        rangeLimit = 2.0;
                        break;
                    case 2:
                        rangeLimit = 5.0;
                        break;
                    case 3:
                        rangeLimit = 10.0;
                        break;
                    case 4:
                        rangeLimit = 20.0;
                        break;
                    case 5:
                        rangeLimit = 50.0;
                        break;
                    case 6:
                        rangeLimit = 100.0;
                        break;
                    case 7:
                        rangeLimit = 200.0;
                        break;
                    case 8:
                        rangeLimit = 500.0;
                        break;
                    case 9:
                        rangeLimit = 1000.0;
                        break;
                    case 10:
                        rangeLimit = 2000.0;
                        break;
                    case 11:
                        rangeLimit = 5000.0;
                        break;
                }
            } else {
                // These ordinals map to a 1-2-5 sequence of dB per division, so this depends on
                // the declaration order of VerticalScale.
                switch (verticalUnitOrdinal) {
                    case 12:
                        rangeLimit = 1.0;
                        break;
                    case 13:
                        rangeLimit = 2.0;
                        break;
                    case 14:
                        rangeLimit = 5.0;
                        break;
                    case 15:
                        rangeLimit = 10.0;
                        break;
                    case 16:
                        rangeLimit = 20.0;
                        break;
                    case 17:
                        rangeLimit = 50.0;
                        break;
                    case 18:
                        rangeLimit = 100.0;
                        break;
                }
            }

            // There are 31 display units per division. For example, -20 dB at 10 dB/div is 2
            // divisions, or 62 units; with reference 128 that gives 66.
            double offset = (Math.abs(dbValue) / rangeLimit) * 31.0;
            double baseVal = (double) secondVal;

            if (dbValue > 0.0) {
                baseVal += offset;
            }
            else {
                baseVal -= offset;
            }
            // The cast truncates toward zero, whereas the linear path below rounds.
            return (short) baseVal;
        }
        int verticalScaleOrdinal = getVerticalUnit().ordinal();
        ProbeRatio attenuationRatio = targetChannel.primaryGain;
        float maxGain = getVerticalRange();
        // Calibration.factors is indexed by the VerticalScale ordinal, so both must keep the same
        // order.
        double baseScale = Calibration.factors[verticalScaleOrdinal];
        double attenuationFactor = ValueFormat.scaleFactor(attenuationRatio);
        double scaledAttenuation = baseScale * attenuationFactor;
        double deviceRange = maxGain;
        double normalizedValue = 31;
        double normalizedFactor = scaledAttenuation / normalizedValue;
        double volts = centeredValue;
        // value = volts / (factor * probe / 31) + reference. For example, 0.5 V at 1 V/div with
        // probe factor 1 gives 15.5 + 128 = 143.5, which rounds to 144.
        double ratio = volts / normalizedFactor + deviceRange;
        long rounded = Math.round(ratio);
        // Narrowing to short keeps only the low 16 bits of the rounded long.
        return (short) rounded;
    }
    /**
     * Sets the capture mode.
     * @param mode new capture mode value
     */
    public static void setCaptureMode(int mode) {
        if (device == null) return;
        // verticalOffset is also written by setZoomWindow while running, so the two calls
        // overwrite each other.
        device.verticalOffset = mode;
    }

    /**
     * Formats a position and passes the text to the registered listeners.
     * @param position position value, clamped to 0-255
     */
    public static void sendPositionCommand(int position) {
        if (device == null) {
            return;
        }
        // Clamps instead of rejecting, because formatPosition throws outside 0-255.
        if (position < 0) {
            position = 0;
        }
        if (position > 255) {
            position = 255;
        }
        String formatted = formatPosition((float) position);
        // The text is formatted before the gate, so formatting happens even when tryTick() refuses
        // delivery.
        if (listenerRegistry.tryTick()) {
            for (ListenerEntry entry : listenerRegistry.listeners) {
                entry.owner.logger.log(" " + formatted);
            }
        }
    }

    /**
     * Sets the trigger source channel.
     * @param source source channel index (0-1)
     */
    public static void setTriggerSource(int source) {
        // Range checks come before the device check, so bad input throws even when there is no
        // device.
        if (source < 0) {
            throw new IllegalArgumentException("Trigger source cannot be less than 0");
        }
        if (source > 1) {
            throw new IllegalArgumentException("Trigger source cannot be greater than 1");
        }
        if (device == null) {
            return;
        }
        device.countCommand();
        device.trigger.triggerChannel = source;
        device.queueCommand(CommandMessage.ScopeCommand.Trigger_Source);
    }

    /**
     * Gets an export of channel sample values as text.
     * @param selectedChannel the channel index
     * @return formatted export, or null if no device
     */
    public static byte[] getChannelSamples(int selectedChannel) {
        // Invalid indices throw even with no device. A valid index with no device returns null.
        if (selectedChannel < 0) {
            throw new IllegalArgumentException("channel index cannot be less than 0");
        }
        if (selectedChannel > 1) {
            throw new IllegalArgumentException("channel index cannot be greater than 1");
        }
        if (device == null) {
            return null;
        }
        return (device.fileHelper.exportCsv(selectedChannel));
    }

    /**
     * Gets the FFT magnitude of one bin, in codes (RMS).
     * @param position sample index
     * @return sample value
     */
    public static double getSampleValue(int position) {
        // Precondition: position is within fftOutput.
        double sampleValue = device.fft.fftOutput[position];
        return sampleValue;
    }

    /**
     * Sets the memory depth.
     * @param depth new depth in samples
     */
    public static void setMemoryDepth(int depth) {
        if (device == null) return;

        device.sampleDepth = depth;
        device.acquireConfig.sampleDepth = device.sampleDepth;
        // There are two queueCommand calls below and queuedCommands rises by 2. Other setters pair one
        // countCommand() with one queueCommand().
        device.queuedCommands += 2;
        // Horizontal position and time scale return to the centre value 50 before the zoom window
        // is recomputed.
        device.trigger.setHorizontalPosition(50.0f);
        device.trigger.setTriggerPosition(50.0f);

        // Integer division happens before the cast: depth 4000 gives 2000, and 4001 also gives
        // 2000.
        setZoomWindow((float) (device.sampleDepth / 2));
        device.queueCommand(CommandMessage.ScopeCommand.MemoryDepth);
        device.queueCommand(CommandMessage.ScopeCommand.Trigger_HPos);
        device.notifyConfigChanged();
    }
    /**
     * Pauses or resumes display.
     * @param paused true to pause display
     */
    public static void setPaused(boolean paused) {
        if (device == null) return;
        device.enabled = paused;
    }

    /**
     * Sets the trace cursor's x position.
     * @param x position, -1000 for none
     */
    public static void setTraceCursorX(int x) {
        if (device == null) return;

        device.traceCursor.value = x;
        device.notifyConfigChanged();
    }

    /**
     * Sets the scale value.
     * @param scale new scale value
     */
    public static void setScale(float scale) {
        if (device == null) return;

        device.gain = scale;
    }

    /**
     * Gets the raw channel buffer bytes.
     * @param channelIndex channel index (0-1)
     * @return buffer bytes, or null
     */
    public static byte[] getChannelBuffer(int channelIndex) {
        if (channelIndex < 0) {
            throw new IllegalArgumentException("channel index cannot be less than 0");
        }
        if (channelIndex > 1) {
            throw new IllegalArgumentException("channel index cannot be greater than 1");
        }
        if (device == null) return null;

        return (device.fileHelper.exportBinary(channelIndex));
    }

    /**
     * Centers a channel's vertical position.
     * @param index channel index (0-1)
     */
    public static void centerChannel(int index) {
        if (index < 0) {
            return;
        }
        if (index > 1) {
            return;
        }
        if (device == null) return;

        // 127 is the centred offset. The command is sent only when the value actually changes.
        if (device.channels[index].primaryOffset != 127) {
            device.countCommand();
            device.channels[index].primaryOffset = 127;
            device.queueCommand((index == 0 ? CommandMessage.ScopeCommand.CH1_Level : CommandMessage.ScopeCommand.CH2_Level));
        }
    }

    /**
     * Sets the external marker level.
     * @param level marker level (0-255)
     */
    public static void setMarkerLevel(float level) {
        // Out-of-range levels are ignored silently, whereas setTriggerLevel throws.
        if (level < 0.0f) {
            return;
        }
        if (level > 255.0f) {
            return;
        }
        if (device == null) return;

        // Uses an exact float comparison. An unchanged value sends no notification.
        if (device.mathChannel.primaryOffset == level) {
            return;
        }

        device.mathChannel.primaryOffset = level;
        device.notifyConfigChanged();
    }

    /**
     * Sets the horizontal (time) position.
     * @param pos new horizontal position
     */
    public static void setHorizontalPos(float pos) {
        if (device == null) return;

        device.countCommand();
        device.trigger.setHorizontalPosition(pos);
        // The time scale follows only when the position is exactly 50.
        if (pos == 50.0f) {
            device.trigger.setTriggerPosition(pos);
        }
        device.queueCommand(CommandMessage.ScopeCommand.Trigger_HPos);
    }

    /**
     * Sets the trigger level.
     * @param level new trigger level (0-255)
     */
    public static void setTriggerLevel(float level) {
        // The device check comes first here, so with no device even out-of-range levels return
        // quietly without throwing.
        if (device == null) return;

        if (level < 0.0f) {
            throw new IllegalArgumentException("Trigger level cannot be less than 0");
        }
        if (level > 255.0f) {
            throw new IllegalArgumentException("Trigger level cannot be greater than 255");
        }

        device.countCommand();
        device.trigger.triggerLevel = level;
        device.queueCommand(CommandMessage.ScopeCommand.Trigger_Level);
    }

    /**
     * Sets the time scale; values outside 0-100 keep the current one.
     * @param scale new time scale value
     */
    public static void setTimeScale(float scale) {
        if (device == null) {
            return;
        }

        // Values outside 0-100, and NaN, keep the current time scale, since every comparison with
        // NaN is false.
        float newScale = !(scale >= 0.0f) || !(scale <= 100.0f) ? getTimeScale() : scale;
        device.trigger.setTriggerPosition(newScale);
        if (isRunning()) {
            float depth = getMemoryDepth();
            // scale = 100 - horizontalOffset / depth * 100. For example, window 2000 with depth
            // 4000 gives 50.
            setScale(100.0f - (device != null ? device.horizontalOffset / depth : 0.0f) * 100.0f);
        }
    }

    /**
     * Formats a position value for display.
     * @param rawPosition position in internal units (0-255)
     * @return formatted string with units
     */
    public static String formatPosition(float rawPosition) {
        if (rawPosition < 0.0f) {
            throw new IllegalArgumentException("position cannot be less than 0");
        }
        if (rawPosition > 255.0f) {
            throw new IllegalArgumentException("position cannot be greater than 255");
        }
        if (device == null) {
            return "";
        }
        int selected = device.cursorConfig.sourceChannel;
        // This is the difference from the source channel's offset. For example, raw 200 with
        // offset 127 passes 73 to formatScale.
        double voltageDiff = (double) (rawPosition - device.channels[selected].primaryOffset);
        return formatVoltage(voltageDiff);
    }
    
    /**
     * Computes the time delta for a measurement offset.
     * @param offset measurement offset (0-100)
     * @return delta value
     */
    public static double computeVoltageDelta(float offset) {
        if (offset < 0.0f) {
            throw new IllegalArgumentException("delta cannot be less than 0");
        }
        if (offset > 100.0f) {
            throw new IllegalArgumentException("delta cannot be greater than 100");
        }
        // Precondition: device is non-null. The result is offset percent of ten divisions; for
        // example, 1 ms/div at offset 50 gives 10 ms / 100 * 50 = 5 ms.
        double secondsPerDivision = ScaleMath.toSeconds(device.timeBase);
        return ((secondsPerDivision * 10) / 100) * offset;
    }

    /**
     * Formats a voltage value with appropriate units.
     * @param voltage voltage value
     * @return formatted string
     */
    public static String formatVoltage(double voltage) {
        // Precondition: device is non-null. Formatting uses the source channel's scale.
        int sourceChannel = device.cursorConfig.sourceChannel;
        return device.channels[sourceChannel].formatScale(voltage);
    }

    /**
     * Loads channel buffer from raw bytes.
     * @param data raw byte data
     * @return true if load succeeded
     */
    public static boolean loadChannelData(byte[] data) {
        // Both null data and a missing device report failure rather than throwing.
        if (data == null) return false;
        if (device == null) return false;
        return device.fileHelper.importBinary(data);
    }

    /**
     * Sets the cursor position.
     * @param position cursor position (0-255)
     */
    public static void setCursor(float position) {
        if (position < 0.0f) {
            return;
        }
        if (position > 255.0f) {
            return;
        }
        if (device == null) return;
        // The value is stored and a notification sent only when the position changes; the
        // comparison is an exact float match.
        if (device.refChannel.primaryOffset == position) {
            return;
        }
        device.refChannel.primaryOffset = position;
        device.notifyConfigChanged();
    }

    /**
     * Sets sampling enabled/disabled.
     * @param enabled true to enable sampling
     */
    public static void setSampling(boolean enabled) {
        if (device == null) return;
        device.updating = enabled;
    }
    /**
     * Gets the attenuation factor for a channel.
     * @param ch channel index (0-1)
     * @return attenuation factor
     */
    public static ProbeRatio getAttenuationFactor(int ch) {
        if (ch < 0) {
            return ProbeRatio.X1;
        }
        if (ch > 1) {
            return ProbeRatio.X1;
        }
        if (device == null) return ProbeRatio.X1;

        return device.channels[ch].primaryGain;
    }
    /**
     * Ratio between two voltage scales for the channel's attenuation factor.
     */
    public static float computeRatio(Channel targetChannel, VoltageScale sourceScale, VoltageScale targetScale) {
        ProbeRatio attenuationFactor = targetChannel.primaryGain;
        // Equal scales return 1 without consulting Calibration. Otherwise the result is target
        // scale divided by source scale, at the channel's probe ratio.
        if (sourceScale != targetScale) {
            double scaleFactor = Calibration.voltsPerDivision(sourceScale, attenuationFactor);
            scaleFactor = Calibration.voltsPerDivision(targetScale, attenuationFactor) / scaleFactor;
            return (float) scaleFactor;
        }
        return 1.0F;
    }

    /**
     * Sets the channel buffer from raw bytes.
     * @param data raw byte data
     */
    public static void setChannelData(byte[] data) {
        if (data == null) return;
        if (device == null) return;

        device.fileHelper.importCsv(data);
    }

    /**
     * Sets the zoom window for viewing samples.
     * @param window number of samples to display
     */
    public static void setZoomWindow(float window) {
        if (device == null) return;

        device.horizontalOffset = window;
        // verticalOffset follows the window only while acquisition runs.
        if (isRunning()) device.verticalOffset = window;
    }

    /**
     * Connects to a demo device.
     * @param listener the listener to receive device events
     */
    public static void connectDemo(ScopeListener listener) {
        device = new DemoGarnovoDevice();
        // The contains check keeps the listener from being added twice.
        if (!device.listeners.contains(listener)) {
            device.listeners.add(listener);
        }
        device.addListeners(listeners);
        device.initializeDevice();
        connectionState = ConnectionState.Demo;
        device.sendAllSettings();
        device.startSampling();
    }

    /**
     * Connects to a device using specified connection parameters.
     * @param listener the listener to receive device events
     * @param settings device configuration settings
     * @param address connection address
     * @param connectionType 0 initialises and configures the new device right away
     */
    public static void connect(ScopeListener listener, ScopeSettings settings, String address, int connectionType) {
        // A demo device is closed and dropped first, so that a connector can be created in its
        // place.
        // Only type 0, which configures it; the DMM and DDS screens join a running connector.
        if (connectionType == 0 && DemoGarnovoDevice.class.isInstance(device)) {
            device.close();
            device = null;
        }
        if (device == null) {
            connectionInfo = new TcpDsoConnector(address);
            device = new UsbScopeConnector();
            // For any other type the connector is created but neither initialised nor configured
            // here.
            if (connectionType == 0) {
                device.initializeDevice();
                if (!device.listeners.contains(listener)) {
                    device.listeners.add(listener);
                }
                device.addListeners(listeners);
                if (connectionInfo != null) {
                    device.configure(connectionInfo, settings);
                }
            }
        }
        // Also runs for a connector just created above. Existing connectors only get their
        // listener lists updated.
        if (UsbScopeConnector.class.isInstance(device)) {
            if (!device.listeners.contains(listener)) {
                device.listeners.add(listener);
            }
            device.addListeners(listeners);
        }
    }
    /**
     * Sets hold mode (freeze display).
     * @param hold true to hold the display
     */
    public static void setHoldEnabled(boolean hold) {
        if (device == null) return;
        device.traceCursor.enabled = hold;
    }
    /**
     * Sets the attenuation factor for a channel.
     * @param ch channel index (0-1)
     * @param attenuationFactor attenuation factor
     */
    public static void setAttenuationFactor(int ch, ProbeRatio attenuationFactor) {
        if (ch < 0) {
            return;
        }
        if (ch > 1) {
            return;
        }
        // Precondition: device is non-null; this method does not check it. The command is sent
        // only on change.
        if (device.channels[ch].primaryGain != attenuationFactor) {
            device.countCommand();
            device.channels[ch].primaryGain = attenuationFactor;
            device.queueCommand((ch == 0 ? CommandMessage.ScopeCommand.CH1_AttenuationFactor : CommandMessage.ScopeCommand.CH2_AttenuationFactor));
        }
    }

    /**
     * Sets the channel level.
     * @param channel channel index (0-1)
     * @param level new level value (0-255)
     */
    public static void setChannelLevel(int channel, float level) {
        if (channel < 0) {
            return;
        }
        if (channel > 1) {
            return;
        }
        if (level < 0.0f) {
            return;
        }
        if (level > 255.0f) {
            return;
        }
        if (device == null) return;

        if (device.channels[channel].primaryOffset == level) {
            return;
        }
        device.countCommand();
        device.channels[channel].primaryOffset = level;
        device.queueCommand((channel == 0 ? CommandMessage.ScopeCommand.CH1_Level : CommandMessage.ScopeCommand.CH2_Level));
    }

    /**
     * Sets the input coupling mode for a channel.
     * @param ch channel index (0-1)
     * @param inputCoupling coupling mode
     */
    public static void setInputCoupling(int ch, Coupling inputCoupling) {
        if (ch < 0) {
            return;
        }
        if (ch > 1) {
            return;
        }

        if (device == null) return;

        if (device.channels[ch].coupling != inputCoupling) {
            device.countCommand();
            device.channels[ch].coupling = inputCoupling;
            device.queueCommand((ch == 0 ? CommandMessage.ScopeCommand.CH1_InputCoupling : CommandMessage.ScopeCommand.CH2_InputCoupling));
        }
    }

    /**
     * Records the work mode that the scope reports.
     * @param workType 0 DSO, 1 DMM, 2 DDS
     */
    public static void setReportedWorkType(short workType) {
        if (device == null) return;

        device.setReportedWorkType(workType);
    }
    /**
     * Reconnects to the device after connection loss.
     */
    public static void reconnect() {
        // Precondition: device is non-null. startWork() runs only when a connector address was
        // recorded by connect().
        connectionState = ConnectionState.Connected;
        device.notifyConfigChanged();
        device.initializeDevice();
        device.addListeners(listeners);
        if (connectionInfo != null) {
            device.startWork();
        }
    }
    /**
     * Validates channel index parameter.
     * @param channelIndex channel index, or 4 which is always accepted
     */
    public static void checkChannelIndex(int channelIndex) {
        // 2, the FFT row of the cursor source list, passes without error alongside 0 and 1.
        if (channelIndex == 2) {
            return;
        }
        if (channelIndex < 0) {
            throw new IllegalArgumentException("Channel index cannot be less than 0");
        }
        if (channelIndex > 1) {
            throw new IllegalArgumentException("Channel index cannot be greater than 1");
        }
    }
    /**
     * Gets the number of channels (always 2).
     * @return 2
     */
    public static int getChannelCount() {
        // Fixed at 2 whatever the device reports.
        return 2;
    }
    /**
     * Checks if the device is a UsbScopeConnector.
     * @return true if in replay mode
     */
    public static boolean isReplay() {
        return (device == null ? false : (device instanceof UsbScopeConnector));
    }
}
