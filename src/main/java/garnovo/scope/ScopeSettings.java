package garnovo.scope;

/**
 * Holds scope settings: channel configurations, trigger settings, timebase, and measurement settings.
 */
public class ScopeSettings {
    /** Enable state for each channel. */
    public boolean[] channelEnabled = new boolean[2];

    /** Offset/position value for each channel. */
    public float[] channelOffsets = new float[2];

    /** Input coupling mode for each channel. */
    public int[] channelCouplings = new int[2];

    /** Attenuation factor index for each channel. */
    public int[] channelAttenuation = new int[2];

    /** Bandwidth setting for each channel. */
    public int[] channelBandwidth = new int[2];

    /** Marker values. */
    public int[] markers = new int[8];

    /** Measurement values. */
    public int[] measurements = new int[8];

    /** Cursor X position. */
    public int cursorX;
    
    /** Cursor Y position. */
    public int cursorY;
    
    /** Current trigger level value. */
    public float triggerLevel;
    
    /** Horizontal position. */
    public float horizontalPos;
    
    /** Current sample memory depth. */
    public int sampleDepth;
    
    /** Current vertical unit setting. */
    public int verticalUnit;
    
    /** Currently selected trigger source channel. */
    public int triggerSource;
    
    /** Current horizontal scale setting. */
    public int horizontalScale;
    
    /** Current trigger slope. */
    public int triggerSlope;

    /**
     * Updates the trigger level.
     * @param level new trigger level
     */
    public void setTriggerLevel(float level) {
        // Stored as given; there is no 0-255 check here, unlike ScopeManager.setTriggerLevel.
        triggerLevel = level;
    }

    /**
     * Updates the sample depth.
     * @param depth new memory depth
     */
    public void setSampleDepth(int depth) {
        // No range or sign check; any depth is stored.
        sampleDepth = depth;
    }

    /** Hold mode enable state. */
    public boolean holdEnabled;

    /**
     * Sets the hold mode state.
     * @param holdMode true to hold the display
     */
    public void setHold(boolean holdMode) {
        holdEnabled = holdMode;
    }

    /**
     * Sets the enable state for a specific channel.
     * @param channelIndex channel to modify
     * @param enabled true to enable the channel
     */
    public void setChannelEnabled(int channelIndex, boolean enabled) {
        // Out-of-range indices are ignored, not thrown, because each per-channel array holds two
        // entries. The other per-channel setters below follow the same rule.
        if (channelIndex < 0 || channelIndex >= channelEnabled.length) return;
        channelEnabled[channelIndex] = enabled;
    }

    /**
     * Sets the offset value for a specific channel.
     * @param channelIndex channel to modify
     * @param offset new offset value
     */
    public void setChannelOffset(int channelIndex, float offset) {
        if (channelIndex < 0 || channelIndex >= channelOffsets.length) return;
        channelOffsets[channelIndex] = offset;
    }

    /**
     * Sets the attenuation factor for a specific channel.
     * @param channelIndex channel to modify
     * @param attenuation new attenuation factor index
     */
    public void setChannelAttenuation(int channelIndex, int attenuation) {
        if (channelIndex < 0 || channelIndex >= channelAttenuation.length) return;
        channelAttenuation[channelIndex] = attenuation;
    }

    /**
     * Updates the horizontal position.
     * @param position new horizontal position
     */
    public void setHorizontalPos(float position) {
        // No range check, unlike ScopeManager.setTimeScale, which keeps values only within 0-100.
        horizontalPos = position;
    }

    /**
     * Updates the trigger slope.
     * @param slope new trigger slope setting
     */
    public void setTriggerSlope(int slope) {
        triggerSlope = slope;
    }

    /**
     * Sets the bandwidth setting for a specific channel.
     * @param channelIndex channel to modify
     * @param bandwidth new bandwidth setting
     */
    public void setChannelBandwidth(int channelIndex, int bandwidth) {
        if (channelIndex < 0 || channelIndex >= channelBandwidth.length) return;
        channelBandwidth[channelIndex] = bandwidth;
    }

    /**
     * Updates the X cursor position.
     * @param x new X position
     */
    public void setCursorX(int x) {
        cursorX = x;
    }

    /**
     * Updates the coupling setting for a specific channel.
     * @param channelIndex channel to modify
     * @param coupling new coupling setting
     */
    public void setChannelCoupling(int channelIndex, int coupling) {
        if (channelIndex < 0 || channelIndex >= channelCouplings.length) return;
        channelCouplings[channelIndex] = coupling;
    }

    /**
     * Updates the Y cursor position.
     * @param y new Y position
     */
    public void setCursorY(int y) {
        cursorY = y;
    }

    /**
     * Updates the horizontal scale.
     * @param scale new horizontal scale setting
     */
    public void setHorizontalScale(int scale) {
        horizontalScale = scale;
    }

    /**
     * Updates the trigger source channel.
     * @param source new trigger source channel
     */
    public void setTriggerSource(int source) {
        // Not limited to 0-1 here, unlike ScopeManager.setTriggerSource, which throws outside that
        // range.
        triggerSource = source;
    }

    /**
     * Updates the vertical unit.
     * @param unit new vertical unit setting
     */
    public void setVerticalUnit(int unit) {
        // The value is stored as a plain int; nothing checks it against VerticalScale ordinals.
        verticalUnit = unit;
    }
}
