/*
 * Callback interface that a screen implements to hear device events. Every method is abstract, so
 * an implementer must supply all fifteen, even the ones it ignores. The events cover the three
 * work modes: frames and settings changes for the scope, readings for the DMM, and a settings dump
 * for the DDS. onDdsSettings passes each DDS setting as its own argument, plus a float array. Most
 * methods take no arguments, so listeners must read any state they need from the device.
 */
package garnovo.scope;

/**
 * Device events sent to the screens. Each line names the device event that raises the method.
 */
public interface ScopeListener {

    /** A new frame is ready (notifyReady). */
    void onRefresh();

    /** Settings changed or the device was disconnected (notifyConfigChanged). */
    void onConfigChanged();

    void onStart();

    /** The device answered its initialisation (notifyInitialized). */
    void onInitialized();

    /** The device reported busy while connecting. */
    void onBusy();

    /** The connection was shut down (disconnect). */
    void onDisconnected();

    /** The Wi-Fi connection was made. */
    void onWifiConnected();

    void onDataRefresh();

    /** Settings are being loaded from the device (notifyLoadingSettings). */
    void onLoadingSettings();

    /** The device did not answer when connecting. */
    void onNoAnswer();

    /** The work mode changed: 0 DSO, 1 DMM, 2 DDS. */
    void onWorkModeChanged(int workMode);

    /** Auto-set ended (notifyAutoSetEnded). */
    void onAutoSetEnded();

    /** A single-trigger acquisition completed. */
    void onComplete();

    /** A DMM reading. */
    void onDmmReading(int dmmType, double value, int overflow);

    /** The DDS settings read from the device. */
    void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty,
                 short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData);
}
