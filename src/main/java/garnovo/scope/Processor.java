/*
 * Declares the operations a scope transport must provide: device settings, capture reads,
 * readDmmData and the setDds settings. The capture reads readNormalData, readScanData and
 * readRollData each fill two caller-supplied arrays, one per channel, and return an int. Each
 * implementation also carries an AcquisitionState through the buffer field.
 */
package garnovo.scope;

import java.util.Map;

/**
 * Contract for a scope transport: each operation reads or writes one device setting or reading,
 * and none has a default here. Most setters write when write is 1 and read the setting back when it is 0.
 */
public abstract class Processor {
    /**
     * Created in the field initializer, so each instance gets its own state object and the field
     * is non-null right after construction; being public, other classes can read and set it
     * directly.
     */
    public AcquisitionState buffer = new AcquisitionState();
    public abstract void clearData();
    public abstract int readDmmData();
    public abstract int readSettings();
    public abstract int sendAutoSet();
    /**
     * Returns boolean, unlike the int and short results of the other setters.
     */
    public abstract boolean setMemoryDepth(int depth6k, short write);
    public abstract void reset();
    public abstract void reconnect();
    public abstract int setDmmType(int dmmType);
    public abstract short resetFactory();
    public abstract int readScanData(short[] ch1Samples, short[] ch2Samples);
    public abstract int readRollData(short[] ch1Samples, short[] ch2Samples);
    public abstract int setChannelLevel(int level, int channel, short write);
    public abstract float[] readArbData(short arbIndex);
    public abstract int[] readGndValues();
    public abstract short setTimeBase(short timeBase, short write);
    public abstract short setDdsSwitch(short on, short write);
    public abstract short setTriggerLevel(short code, short write);
    public abstract short setDdsSquareDuty(short duty, short write);
    public abstract short setTriggerSweep(short sweep, short write);
    public abstract short setTriggerSource(short channel, short write);
    public abstract short setDdsType(short waveType, short write);
    public abstract short setTriggerSlope(short slope, short write);
    public abstract short setTriggerHPos(short position, short write);
    public abstract short setDdsRampDuty(short duty, short write);
    public abstract short setWorkType(short workType, short write);
    public abstract short setChannelCoupling(short coupling, short channel, short write);
    public abstract short setDdsOffset(short offset, short write);
    public abstract short setDdsAmplitude(short amplitude, short write);
    public abstract short setChannelAttenuation(short attenuation, short channel, short write);
    public abstract short setDdsArb(short arbIndex, float[] wave);
    public abstract short setChannelVoltsPerDiv(short voltsPerDiv, short channel, short write);
    /**
     * These two return long; setDdsFrequency also takes its frequency as a long.
     */
    public abstract long setDdsTrapDuty(short riseDuty, short highDuty, short fallDuty, short write);
    public abstract long setDdsFrequency(long frequency, short write);
    public abstract int readNormalData(short[] ch1Samples, short[] ch2Samples);
    public abstract Map<String, String> readVersions();
    public abstract int setRunningStatus(int running, short write);
    public abstract int setChannelStatus(int enabled, int channel, short write);
    public abstract int setCaptureMode(int captureMode, short write);
    /**
     * Takes a boolean and no write flag, unlike the other channel setters.
     */
    public abstract int setChannelBandwidth(int channel, boolean limited);
}
