/*
 * Plain mutable holder of integer acquisition settings with no methods, so callers read and write
 * the fields directly without validation.
 */
package garnovo.scope;

/**
 * Acquisition settings of a device.
 */
public class Sampling {
    public int channelMask;
    public int controlFlags;
    public int triggerSource;
    public int triggerLevel;
    public int triggerSlope;
    public int bufferSize;
    public int recordLength;
    public int holdoff;
    public int delay;
    public int sampleDepth;
    public int rateCode;
}
