package garnovo.scope;

/**
 * Device events sent to the screens. Each line names the device event that raises the method.
 */
public interface ScopeListener {

    /** A new frame is ready (notifyReady). */
    void onRefresh();

    /** Settings changed or the device was disconnected (notifyDisconnect). */
    void onConfigChanged();

    void onStart();

    /** The device answered its initialisation (notifyStop). */
    void onClear();

    /** The device reported busy while connecting. */
    void onHelp();

    /** The connection was shut down (disconnect). */
    void onPause();

    /** The Wi-Fi connection was made. */
    void onUpdate();

    void onDataRefresh();

    /** Settings are being loaded from the device (notifyClose). */
    void onResume();

    /** The device did not answer when connecting. */
    void onCancel();

    /** The work mode changed: 0 DSO, 1 DMM, 2 DDS. */
    void onEvent(int workMode);

    /** Auto-set ended (notifyStart). */
    void onReset();

    /** A single-trigger acquisition completed. */
    void onComplete();

    /** A DMM reading. */
    void onSample(int dmmType, double value, int overflow);

    /** The DDS settings read from the device. */
    void onFrame(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty,
                 short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData);
}
