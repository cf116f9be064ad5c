/*
 * Enables a view only while the shared ScopeManager connection state is Connected, and shows or
 * hides its settings when the work mode changes. The constructor registers the anonymous listener
 * with the device through ChannelConfig.addListener. After that, config changes, DMM readings and
 * DDS settings each re-check the static connection state. The remaining scope events are ignored.
 */
package app.controller;

import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.core.model.ConnectionState;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

/**
 * Keeps a ChannelView's enabled state in line with ScopeManager.connectionState, and shows or
 * hides the settings when the work mode becomes DMM or DDS.
 */
public class ChannelController {
    public final ChannelView view;
    public final UsbCallbacks device;
    /**
     * The field is initialised before the constructor body runs, so this listener already exists
     * when the constructor registers it.
     */
    public ScopeListener listener = new ScopeListener() {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onLoadingSettings() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onWifiConnected() {

        }

        @Override
        public void onNoAnswer() {

        }

        @Override
        public void onWorkModeChanged(int workMode) {
            // Only work modes 1 (DMM) and 2 (DDS) have an effect, and all others are ignored.
            if(workMode == 1) {
                // Work mode 1 shows the settings and work mode 2 hides them.
                view.showSettings();
            } else if(workMode == 2) {
                view.hideSettings();
            }
        }

        @Override
        public void onConfigChanged() {

            updateConnectionState();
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
            updateConnectionState();
        }

        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {
            updateConnectionState();
        }
    };

    /**
     * The device is cast to ChannelConfig, so passing any other UsbCallbacks implementation throws
     * ClassCastException here.
     */
    public ChannelController(ChannelView view, UsbCallbacks device) {
        this.view = view;
        this.device = device;
        ((ChannelConfig) this.device).addListener(listener);
    }

    /**
     * The static state is read afresh on each call. Any value other than Connected, including
     * null, disables the view.
     */
    public final void updateConnectionState() {
        ConnectionState state = ScopeManager.connectionState;
        view.setEnabled(state == ConnectionState.Connected);
    }

    /**
     * Acquisition is stopped outside DSO first, then the mode is sent. Both calls narrow it to
     * short.
     */
    public void setWorkMode(int mode) {
        ((ChannelConfig) this.device).stopOutsideDso((short) mode);
        ((ChannelConfig) this.device).setWorkMode((short) mode);
    }

    /**
     * Passes straight through to the static ScopeManager, so the value is shared with
     * ScopeController, which makes the same call.
     */
    public void setReportedWorkType(short workType) {
        ScopeManager.setReportedWorkType(workType);
    }

    public interface ChannelView {

        void showSettings();

        void hideSettings();

        void showReady();

        void setEnabled(boolean enabled);
    }
}
