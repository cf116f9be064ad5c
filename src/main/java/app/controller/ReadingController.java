/*
 * Mirrors per-channel readings, the time base, run state and trigger state into a ReadingView. The
 * constructor registers a scope listener through addListener and a device-state listener on
 * ChannelConfig.listeners. Config changes push everything, a refresh pushes the triggered flag,
 * autoset end resets the readings and a close disables the view. updateHeadroom writes a gain to
 * the shared ScopeManager device, and MainController.applyOffset reads that gain back.
 */
package app.controller;

import garnovo.scope.Channel;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class ReadingController {
    public final UsbCallbacks model;
    public final ReadingView view;

    public ScopeListener listener = new ScopeListener() {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onLoadingSettings() {

        }

        @Override
        public void onRefresh() {
            view.setTriggered(((ChannelConfig) model).isTriggered());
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

        }

        @Override
        public void onConfigChanged() {
            // setTimeBase and setStopped do not depend on i, so each is sent twice per config
            // change with the same value.
            for(int i=0; i<2; i++) {
                ((ChannelConfig) model).getChannelCount();
                view.setChannelEnabled(((ChannelConfig) model).isChannelEnabled(i), i);
                // Example: index 0 gives the label "CH1 " followed directly by the channel's
                // reading.
                String label = "CH" + (i + 1) + " ";
                view.showReading(label + (((ChannelConfig) model).getChannelReading(i)), i);
                // The time base's ordinal is passed, so reordering that enum changes what the
                // view receives.
                view.setTimeBase(((ChannelConfig) model).getTimeBase().ordinal());
                // The run toggle is checked exactly when the model is stopped.
                view.setStopped(((ChannelConfig) model).isStopped());
            }
            // The view's overall enabled state is set once, after both channels.
            view.setEnabled(((ChannelConfig) model).isEnabled());
        }

        @Override
        public void onBusy() {

        }

        @Override
        public void onDataRefresh() {

        }

        @Override
        public void onAutoSetEnded() {
            view.resetReadings();
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onDmmReading(int dmmType, double value, int overflow) {

        }

        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {

        }
    };
    public final UsbCallbacks.UsbStateListener stateListener = new UsbCallbacks.UsbStateListener() {


        @Override
        public void onRefEnabledChanged(boolean enabled) {

        }

        @Override
        public void onMathEnabledChanged(boolean enabled) {

        }

        @Override
        public void onDataChanged(Channel channel) {

        }

        @Override
        public void onSettingsChanged(Channel channel) {

        }

        @Override
        public void onClosed() {
            // Closing the device disables the whole view. The readings it shows are left in place.
            view.setEnabled(false);
        }

        @Override
        public void onStatus(int statusCode) {

        }

        @Override
        public void onChannelChanged(Channel channel) {

        }
    };

    /**
     * Both registrations cast the model to ChannelConfig, so any other UsbCallbacks implementation
     * throws ClassCastException.
     */
    public ReadingController(ReadingView trigger, UsbCallbacks model) {
        view = trigger;
        this.model = model;

        ((ChannelConfig) this.model).addListener(listener);
        ((ChannelConfig) this.model).listeners.add(stateListener);
    }

    /**
     * Turns the device's horizontal offset as a fraction of memory depth into a percentage from
     * the right. Example: a fraction of 0.25 gives 100 - 25 = 75. With no device the fraction is 0
     * and the gain 100, but nothing is stored.
     */
    public final void updateHeadroom() {
        GarnovoDevice scopeDevice = ScopeManager.device;
        float horizontalOffset = scopeDevice == null ? 0f : scopeDevice.horizontalOffset / ScopeManager.getMemoryDepth();
        float gain = (100f - horizontalOffset * 100f);
        if (ScopeManager.device != null) {
            ScopeManager.device.gain = gain;
        }
    }


    public interface ReadingView {

        void refreshReadings();

        void clearReadings();

        void updateReadings();

        void setEnabled(boolean enabled);

        void showReading(String value, int index);

        void setStopped(boolean stopped);

        void setChannelEnabled(boolean enabled, int channelIndex);

        void setTimeBase(int index);

        void resetReadings();

        void setTriggered(boolean triggered);
    }
}
