package garnovo.scope;

import app.core.model.CursorMode;

/**
 * Cursor and source-channel state of a scope device.
 */
public class TriggerConfig2 {
    /** Source channel index. */
    public int sourceChannel = 0;

    /** Pending flag. */
    public boolean pending;

    /** Armed flag. */
    public boolean armed = false;

    /** Cursor mode. */
    public CursorMode mode = CursorMode.CROSS;

    /**
     * Creates a new TriggerConfig2 for the specified device.
     * @param dev the device this configuration is for
     */
    public TriggerConfig2(GarnovoDevice dev) {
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
        this.sourceChannel = channelIndex;
    }
}
