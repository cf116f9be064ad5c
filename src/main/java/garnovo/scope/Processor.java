package garnovo.scope;

import java.util.Map;

/**
 * Contract for sample processing; every operation is left to subclasses, and none has a default
 * here.
 */
public abstract class Processor {
    /**
     * Each instance gets its own AcquisitionState at construction, so no state is shared through
     * this field between instances. Subclasses may replace it because it is public and not final.
     */
    public AcquisitionState buffer = new AcquisitionState();
    public abstract void process();
    public abstract int size();
    public abstract int length();
    public abstract int capacity();
    public abstract boolean isValid(int i, short s);
    public abstract void reset();
    public abstract void release();
    public abstract int indexOf(int i);
    public abstract short peekShort();
    public abstract int compareShorts(short[] sArr, short[] sArr2);
    public abstract int copyShorts(short[] sArr, short[] sArr2);
    public abstract int fillTarget(int i, int i2, short s);
    public abstract float[] toFloats(short s);
    public abstract int[] histogram();
    public abstract short gainPair(short s, short s2);
    public abstract short diffPair(short s, short s2);
    public abstract short averagePair(short s, short s2);
    public abstract short ratioPair(short s, short s2);
    public abstract short maxPair(short s, short s2);
    public abstract short minPair(short s, short s2);
    public abstract short offsetPair(short s, short s2);
    public abstract short invertPair(short s, short s2);
    public abstract short roundPair(short s, short s2);
    public abstract short clampPair(short s, short s2);
    public abstract short medianPair(short s, short s2);
    public abstract short mixTriple(short s, short s2, short s3);
    public abstract short blendPair(short s, short s2);
    public abstract short mixPair(short s, short s2);
    public abstract short blendTriple(short s, short s2, short s3);
    public abstract short weightShort(short s, float[] fArr);
    public abstract short clampTriple(short s, short s2, short s3);
    public abstract long combineFour(short s, short s2, short s3, short s4);
    public abstract long scaleLong(long j, short s);
    public abstract int countShortDiffs(short[] sArr, short[] sArr2);
    public abstract Map<String, String> getLabels();
    public abstract int countMatches(int i, short s);
    public abstract int fillRange(int i, int i2, short s);
    public abstract int scaleIndex(int i, short s);
    public abstract int selectIndex(int i, boolean z);
}
