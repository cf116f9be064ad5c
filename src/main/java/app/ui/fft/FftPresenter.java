package app.ui.fft;

import android.widget.Toast;

import app.dds.dialog.FftDialog;
import dso.scope.app.display.menu.display.DisplayMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import dso.scope.device.ScopeDevice;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.core.model.DisplayMode;

import com.garnovo.idso1080.R;

public class FftPresenter {

    public interface FftView {}

    public final FftView view;
    public final UsbCallbacks store = ChannelConfig.instance;

    /**
     * Only onDisconnected does anything; every other event is ignored.
     */
    public final ScopeListener callback = new ScopeListener() {
        @Override
        public void onFrame(short ch1, long lag, short timeScale, short voltScale, short chMask, short trigger, short triggerLv, short trigCode, short trigType, short FFT_flag, float[] fft) {
        }

        @Override
        public void onSettingsChanged() {
        }

        @Override
        public void onStateChanged(int comp) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onMeasureValue(int ch, double value, int index) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onTriggered() {
        }

        @Override
        public void onDisconnected() {
            // The listener removes itself before the dialog is dismissed, so no further events
            // arrive for this menu.
            ChannelConfig s = (ChannelConfig) store;
            s.removeCallback(callback);
            DisplayMenuFragment f = (DisplayMenuFragment) view;
            if (f.dialog != null) {
                f.dialog.dismiss();
            }
        }

        @Override
        public void onChannelChanged() {
        }

        @Override
        public void onTimebaseChanged() {
        }

        @Override
        public void onVoltageChanged() {
        }

        @Override
        public void onCursorChanged() {
        }

        @Override
        public void onMeasureChanged() {
        }

        @Override
        public void onDataCleared() {
        }
    };

    public FftPresenter(FftView view) {
        this.view = view;
    }

    /**
     * When display mode permits, the dialog opens only if f.Z() is non-null. Otherwise a toast
     * gives the reason FFT is unavailable.
     */
    public void showFftDialog() {
        DisplayMenuFragment f = (DisplayMenuFragment) view;

        // FFT is only offered while no device is attached or the display mode is Normal
        boolean valid = false;
        ScopeDevice h = ScopeManager.device;
        if (h == null || h.triggerMode == DisplayMode.Normal) {
            valid = true;
        }

        if (valid) {
            if (f.Z() != null) {
                new FftDialog().a(f.Z().o(), "fft_dialog");
            }
        } else {
            Toast.makeText(f.Z(), R.string.no_display_fft_reason, Toast.LENGTH_SHORT).show();
        }
    }
}
