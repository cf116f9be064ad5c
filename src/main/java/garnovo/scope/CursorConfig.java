/*
 * Mutable cursor settings. The constructor takes a device but keeps nothing from it, so every
 * instance starts at channel 0 with cursors hidden, not on the FFT, and in CROSS mode. Only
 * setSourceChannel checks its input. The public sourceChannel field can be written directly, which
 * skips the 0..1 check.
 */
package garnovo.scope;

import app.core.model.CursorMode;

/**
 * Cursor and source-channel state of a scope device.
 */
public class CursorConfig {
    /** Source channel index. */
    public int sourceChannel = 0;

    /** The cursors are shown. */
    public boolean enabled;

    /** The cursor source is the FFT. */
    public boolean onFft = false;

    /** Cursor mode. */
    public CursorMode mode = CursorMode.CROSS;

    /**
     * Creates a new CursorConfig for the specified device.
     * @param dev the device this configuration is for
     */
    public CursorConfig(GarnovoDevice dev) {
    }
    /**
     * Sets the source channel.
     * @param channelIndex channel index (0-1)
     */
    public void setSourceChannel(int channelIndex) {
        // Throws rather than clamping, so values set through this method are always 0 or 1.
        if (channelIndex < 0) {
            throw new IllegalArgumentException("source cannot be less than 0");
        }
        if (channelIndex > 1) {
            throw new IllegalArgumentException("source cannot be greater than 1");
        }
        // Reached only for 0 or 1, because the two checks above reject everything else.
        this.sourceChannel = channelIndex;
    }
}
