package app.controller;

import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.core.model.ConnectionState;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

/**
 * Keeps a ChannelView's enabled state in line with ScopeManager.connectionState, and shows or
 * hides the settings on events 1 and 2.
 */
public class ChannelController {
    public final ChannelView view;
    public final UsbCallbacks device;
    public ScopeListener listener = new ScopeListener() {
        @Override
        public void onClear() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onEvent(int measureIndex) {
            // Only measure indexes 1 and 2 have an effect, and all others are ignored.
            if(measureIndex == 1) {
                view.showSettings();
            } else if(measureIndex == 2) {
                view.hideSettings();
            }
        }

        @Override
        public void onConfigChanged() {

            updateConnectionState();
        }

        @Override
        public void onHelp() {

        }

        @Override
        public void onDataRefresh() {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onSample(int line, double value, int col) {
            // Every sample and every frame re-reads the connection state, so the enabled flag
            // follows the state as data arrives.
            updateConnectionState();
        }

        @Override
        public void onFrame(short currentSettings, long timeoutMicroseconds, short updatedBits, short eventFlags, short xOffset, short yOffset, short p1xWidth, short p1yWidth, short rightEdge, short pageWidth, float[] invertedTrace) {
            updateConnectionState();
        }
    };

    /**
     * The listener is registered during construction, so the device must be a ChannelConfig or
     * this throws ClassCastException.
     */
    public ChannelController(ChannelView view, UsbCallbacks device) {
        this.view = view;
        this.device = device;
        ((ChannelConfig) this.device).addListener(listener);
    }

    public final void updateConnectionState() {
        ConnectionState state = ScopeManager.connectionState;
        // Any state other than Connected disables the view.
        view.setEnabled(state == ConnectionState.Connected);
    }

    /**
     * The channel is applied first and then recorded as the current index. Both calls narrow it to
     * short.
     */
    public void applyChannel(int channel) {
        ((ChannelConfig) this.device).applyChannel((short) channel);
        ((ChannelConfig) this.device).setMode((short) channel);
    }

    public void applySetting(short setting) {
        ScopeManager.setReportedWorkType(setting);
    }

    public interface ChannelView {

        void showSettings();

        void hideSettings();

        void showReady();

        void setEnabled(boolean enabled);
    }
}
