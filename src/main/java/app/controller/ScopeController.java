/*
 * Forwards scope events to a ScopeView. Initialisation clears the trace and shows the grid,
 * loading settings starts capture, start refreshes the screen, and disconnect stops capture. A
 * Wi-Fi connect hides the grid, and DMM readings are passed on with a validity flag. The
 * constructor does not register the listener with any model, and setWorkMode sends the mode
 * without the stop step ChannelController performs.
 */
package app.controller;

import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class ScopeController {

    public final ScopeView view;
    public final UsbCallbacks device;
    public ScopeListener listener = new ScopeListener() {
        @Override
        public void onInitialized() {
            view.clearTrace();
            view.showGrid();
        }

        @Override
        public void onLoadingSettings() {
            view.startCapture();
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onStart() {
            view.refreshScreen();
        }

        @Override
        public void onDisconnected() {
            view.stopCapture();
        }

        @Override
        public void onWifiConnected() {
            view.hideGrid();
        }

        @Override
        public void onNoAnswer() {

        }

        @Override
        public void onWorkModeChanged(int workMode) {

        }

        @Override
        public void onConfigChanged() {

        }

        @Override
        public void onBusy() {

        }

        @Override
        public void onDataRefresh() {

        }

        @Override
        public void onAutoSetEnded() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onDmmReading(int dmmType, double value, int overflow) {
            // DMM types 0 through 10 inclusive count as valid. The reading is forwarded either
            // way.
            boolean isValid = dmmType >= 0 && dmmType <= 10;
            // The view's parameters named index and channel receive dmmType and overflow
            // respectively.
            view.onSample(dmmType, value, overflow, isValid);
        }

        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {

        }
    };

    public ScopeController(UsbCallbacks device, ScopeView view) {
        this.device = device;
        this.view = view;
    }

    /**
     * Example: start -3 with step 2 gives 1.5 * 60 = 90. Fractions truncate toward zero, so start
     * 1 with step 0.7 gives 85. A step of 0 with a non-zero start casts infinity to
     * Integer.MAX_VALUE.
     */
    public int computeSteps(float start, float step) {
        float absStart = (start >= 0) ? start : -start;
        return (int) (absStart / step * 60f);
    }

    public void setWorkMode(int mode) {
        ((ChannelConfig) this.device).setWorkMode((short) mode);
    }

    public void setReportedWorkType(short workType) {
        ScopeManager.setReportedWorkType(workType);
    }

    public interface ScopeView {

        void showMessage(String message);

        boolean isEnabled();

        void clearTrace();

        void startCapture();

        void stopCapture();

        void refreshScreen();

        void hideGrid();

        void showGrid();

        String getLabel();

        boolean isReady();

        void updateTrace();

        void reset();

        void onSample(int index, double sample, int channel, boolean isValid);
    }
}
