package garnovo.scope;

/**
 * Holds the state needed by the different acquisition stages.
 */

public class AcquisitionState {
    /**
     * 通道数量
     */
    public int channelCount;
    /**
     * 暂时的缓冲区
     */
    public byte[] rawBuffer;

    public int captureMode=0;
    public int ch1Index=-1;
    public int ch2Index=-1;
    public boolean enabled=true;
    public int savedTimeBase=-1;

    public int bufferLength = 128;
    public int arraySize = 2;
    /**
     * These arrays take their length from arraySize when the object is built. Changing arraySize
     * afterwards does not resize them.
     */
    public int[] channelCouplings = new int[arraySize];
    public char[] channelVoltsPerDiv = new char[arraySize];
    public int[] channelBandwidths = new int[arraySize];
    public char[] channelAttenuations = new char[arraySize];
    public int[] channelPositions = new int[arraySize];
    public int[] channelLevels = new int[arraySize];
    public byte[] packetBuffer = new byte[64];
    public int[] channelEnabled = new int[arraySize];
    public int state = 0;
    public short retryCount = 3;
    public float triggerPos = 0.5F;
    /**
     * calibration, waveform and rawBuffer stay null until they are assigned.
     */
    public short[] calibration = null;
    public short calibrationLength = 0;
    public float[] waveform = null;
    public long timeout = 1000L;
    public short startupTime = 1000;
    public short startupStep = 0;
    public short startupState = 0;
    public int counter = 0;
    public char mode;
    public char timeBase;
    public char triggerSource;
    public char clockDivider;
    public int distance;
    public char flags;
    public int position;
    public double scale=0;
    public int unitIndex =1;

    public short startOffset;
    public short endOffset;
    public short triggerOffset;
    public short preTriggerOffset;
    public short postTriggerOffset;
    public short readOffset;
    public short writeOffset;
    public int dmmType;

    public int connected;
    public int runningStatus;
    public char triggerLevel;
    public char triggerSlope;
    public char triggerSweep;
    public int scanModeDataLen;
    /** True when the next Scan code is CH1's, as at the start of each frame. */
    public boolean scanToggle = true;

    /** DDS settings: sent by the setters, read back from the device. */
    public long frequency;
    public short amplitude;
    public short ddsOffset;
    public short squareDuty;
    public short rampDuty;
    public short trapRiseDuty;
    public short trapHighDuty;
    public short trapFallDuty;
    public short ddsSwitch;
    public short waveType;
    public short workType;
    public short arbIndex;
    /** The arbitrary wave to upload; readArbData keeps the one read back in waveform. */
    public float[] arbData;

    /** The last DMM reading. */
    public int dmmResult;
    public double dmmValue;
    public int dmmExtra;

    /**
     * The field initializers have already run, so these assignments leave the same values in
     * place.
     */
    public AcquisitionState() {
        timeout = 1000L;
        startupTime = 1000;
        startupStep = 0;
        startupState = 0;
        counter =0;
        scale =0;
        unitIndex =1;
        timeout = 1000L;
        startupTime = 1000;
        startupStep = 0;
        startupState = 0;
        // Every slot starts enabled (0xFFFF), with coupling 1 and volts/div code 5, while bandwidths, attenuations,
        // positions and levels start at zero.
        for(int n = 0; n < arraySize; ++n) {
            channelEnabled[n]=0xFFFF;
            channelCouplings[n]=1;
            channelVoltsPerDiv[n]=5;
            channelBandwidths[n]=0;
            channelAttenuations[n]=0;
            channelPositions[n]=0;
            channelLevels[n]=0;
        }
        char[] charArray = new char[bufferLength + 1];
    }
}
