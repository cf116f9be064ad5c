/*
 * Holds a device reference and a ready flag; checkChannels compares requested channel indices
 * against the device's channel count, then returns.
 */
package garnovo.scope;

public class ChannelChecker {
	public GarnovoDevice scope;
	public boolean ready;

	public void checkChannels(int[] channels) {
		if(channels.length > scope.channels.length) {
			return;
		}
		for(int channel: channels) {
			if(channel > scope.channels.length-1) {
				return;
			}
		}
	}

	public ChannelChecker(GarnovoDevice scope) {
		this.scope = scope;
		this.ready = false;
	}
}
