package garnovo.scope;

/**
 * Message class for communicating commands between scope components.
 * Wraps a ScopeCommand enumeration.
 */
public class CommandMessage {
    /** The scope command contained in this message. */
    public ScopeCommand command;

    /**
     * Creates a new CommandMessage with the specified command.
     * @param command the ScopeCommand to send
     */
    public CommandMessage(ScopeCommand command) {
        // The command is stored as given, with no null check, and the field stays public.
        // ScopeManager picks the CH1_ or CH2_ variant by index 0 or 1. It always sends MemoryDepth
        // followed by Trigger_HPos. On connect it sends ReadAllSetting or clearData.
        this.command = command;
    }

    /**
     * Enumeration of all scope commands for device communication.
     * Includes commands for acquisition, trigger, channels, DDS, and DMM control.
     */
    public enum ScopeCommand {
        /** Commit current settings to the device. */
        CommitSettings,
        /** Start automatic setup. */
        StartAutoSet,
        /** Send automatic setup. */
        SendAutoSet,
        /** Start self-calibration. */
        StartSelfCalibration,
        /** Commit PWM settings. */
        CommitPWM,
        /** Reset counter. */
        ResetCounter,
        /** Channel 1 level. */
        CH1_Level,
        /** Channel 2 level. */
        CH2_Level,
        /** Channel 1 status. */
        CH1_Status,
        /** Channel 1 input coupling mode. */
        CH1_InputCoupling,
        /** Channel 1 attenuation factor. */
        CH1_AttenuationFactor,
        /** Channel 1 bandwidth. */
        CH1_BandWidth,
        /** Channel 1 volts per division. */
        CH1_VoltsPerDivision,
        /** Channel 2 status. */
        CH2_Status,
        /** Channel 2 input coupling mode. */
        CH2_InputCoupling,
        /** Channel 2 attenuation factor. */
        CH2_AttenuationFactor,
        /** Channel 2 bandwidth. */
        CH2_BandWidth,
        /** Channel 2 volts per division. */
        CH2_VoltsPerDivision,
        /** Running status. */
        RunningStatus,
        /** Running model. */
        RunningModel,
        /** Time per division. */
        TimeBaseDiv,
        /** Pretrigger position. */
        YuChuFa,
        /** Trigger level. */
        Trigger_Level,
        /** Trigger source channel. */
        Trigger_Source,
        /** Trigger sweep mode. */
        Trigger_Sweep,
        /** Trigger slope. */
        Trigger_Slope,
        /** Y-T format. */
        Trigger_YTFormat,
        /** Horizontal trigger position. */
        Trigger_HPos,
        /** Automatic setting. */
        AutoSetting,
        /** Read all settings from device. */
        ReadAllSetting,
        /** Capture mode. */
        CaptureMode,
        /** Memory depth. */
        MemoryDepth,
        /** DDS all settings. */
        DdsAllSettings,
        /** Get DDS type. */
        getDdsType,
        /** Set DDS waveform type. */
        setDdsType,
        /** Set DDS frequency. */
        setDdsFre,
        /** Set DDS amplitude. */
        setDdsAmp,
        /** Set DDS offset. */
        setDdsOffSet,
        /** Set DDS square wave duty cycle. */
        setDdsSquareDuty,
        /** Set DDS trapezoidal duty cycle. */
        setDdsTrapDuty,
        /** Set DDS ramp duty cycle. */
        setDdsRampDuty,
        /** Set DDS output switch. */
        setDdsSwitch,
        /** Set DDS arbitrary waveform. */
        setDdsArb,
        /** Get DMM data. */
        getDmmData,
        /** Set DMM measurement type. */
        setDmmType,
        /** DSO work type. */
        dsoWorkType,
        /** Get versions. */
        Versions,
        /** Get channel GND value. */
        GetChannelGNDVal,
        /** Check roll mode. */
        CheckRollMode,
        /** Reset to factory defaults. */
        ResetFactory,
        /** Clear data. */
        clearData
    }
}
