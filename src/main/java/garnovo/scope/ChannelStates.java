/*
 * Plain holder of two-slot per-channel arrays plus a buffer index and count, with no logic or
 * validation.
 */
package garnovo.scope;

/**
 * Per-channel state summary of a device.
 */
public class ChannelStates {
    public boolean[] enabled = new boolean[2];
    public boolean[] inverted = new boolean[2];
    public int[] offsets = new int[2];
    public int[] couplings = new int[2];
    public int bufferIndex;
    public int bufferCount;
}
