/*
 * Answers display-limit queries by reading ScopeManager.device on every call instead of caching,
 * so results follow whichever device is current. Each per-channel getter goes through channelAt,
 * which gives null when there is no device or the index is out of range. The getters then fall
 * back to the fixed limits 0 and 255, or to -10000 for band edges. getChannelStartStopPos returns
 * null when there is no device.
 */
package garnovo.scope;

import app.core.model.Measurement;

import java.util.List;

/**
 * Level limits and the channel bands of the scope view, read from ScopeManager's device. Levels
 * run from 0 to 255; -10000 means no band, -1 no selected band.
 */
public class DefaultValues {

    /**
     * Shared instance. The class has no fields of its own, so every instance answers the same way.
     */
    public static final DefaultValues DEFAULT = new DefaultValues();

    public int getMaxLevel() {
        return 255;
    }

    public int getMinLevel() {
        return 0;
    }

    /** The lowest level of channel ch's trace. */
    public int getLowerLevel(int ch) {
        Channel channel = channelAt(ch);
        return channel == null ? getMinLevel() : channel.min;
    }

    /** The highest level of channel ch's trace. */
    public int getUpperLevel(int ch) {
        Channel channel = channelAt(ch);
        return channel == null ? getMaxLevel() : channel.max;
    }

    public int getRectStart(int ch) {
        Channel channel = channelAt(ch);
        // A disabled channel gives -10000 for both edges even though its min still exists: channel
        // 1 disabled with min 40 gives -10000, not 40.
        return channel == null || !channel.enabled ? -10000 : getLowerLevel(ch);
    }

    public int getRectEnd(int ch) {
        Channel channel = channelAt(ch);
        return channel == null || !channel.enabled ? -10000 : getUpperLevel(ch);
    }

    /** The band of the selected channel. */
    public int getBottomPos() {
        // Returns the selected channel's index rather than a level, or -1 when no device is
        // present.
        return ScopeManager.device == null ? -1 : ScopeManager.device.selectedChannel;
    }

    /** One band per channel: its lower and upper level. */
    public int[][] getChannelStartStopPos() {
        if (ScopeManager.device == null)
            return null;
        int[][] bands = new int[ScopeManager.device.channels.length][];
        // One band per device channel. Each band comes from the same getters, so an unusable
        // channel still gets 0..255.
        for (int ch = 0; ch < bands.length; ch++)
            bands[ch] = new int[] {getLowerLevel(ch), getUpperLevel(ch)};
        return bands;
    }

    public List<Measurement> getMeasurements() {
        return ScopeManager.getMeasurements();
    }

    private Channel channelAt(int ch) {
        GarnovoDevice device = ScopeManager.device;
        if (device == null || ch < 0 || ch >= device.channels.length)
            return null;
        return device.channels[ch];
    }
}
