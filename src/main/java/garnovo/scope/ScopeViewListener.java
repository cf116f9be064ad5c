package garnovo.scope;

/**
 * Callbacks for run, level, channel and hold changes. Implementers must provide all four methods.
 */
public interface ScopeViewListener {

    /**
     * Called when the running state changes.
     */
    void onRunChanged(boolean running);

    /**
     * Called when the level changes.
     */
    void onLevelChanged(float level);

    /**
     * Called when the channel changes.
     */
    void onChannelChanged(int channelIndex);

    /**
     * Called when hold mode is enabled or disabled.
     */
    void onHoldChanged(boolean holdEnabled);
}
