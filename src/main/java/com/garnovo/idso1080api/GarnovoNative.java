/*
 * Declares static methods whose bodies live in the native library loaded below. Java only passes
 * arrays and scalars across, and the caller supplies every output array.
 */
package com.garnovo.idso1080api;

public class GarnovoNative {

    static {
        // Runs once, when the class is first initialized, so the library is in place before any
        // native method here can be called. A library that cannot be found makes the load throw
        // UnsatisfiedLinkError.
        System.loadLibrary("garnovo-native-lib");
    }

    public static native int functionInsertDataSin(short[] dataProvider, short[] dataResult, double step, double curFrequency, long t);

    public static native void ht_measure_init(int ch, int realRate, int VDIV, int YPOS);

    public static native void ht_measure_update_channel(int ch, short[] wave, int realPoints, double vdiv, double ypos, int trigtype, int trigx0, int trigdir);
    /**
     * 获取指定通道,指定项目的自动测量结果
     *
     * @param ch   通道
     * @param item 项目
     * @return 结果
     */
    public static native double ht_automeasure_result(int ch, int item);

    public static native int ht_measure_calc_vpp(short[] wave, int points);

    public static native int ht_measure_calc_wave_center(short[] wave, int points);

    public static native int ht_fft(short[] array, int lengthInSample, double frequency, int makeWindow, double[] realPart, int skipRealPart, double[] imaginaryPart, int skipImaginaryPart, int singlePrePoints, double vDiv);

}
