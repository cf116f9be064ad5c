/*
 * Lets the display menu open the FFT dialog and closes that dialog when the connection drops.
 * showFftDialog opens an FftDialog, stored in the fragment's dialog field, only when no device is
 * attached or the capture mode is Normal; otherwise it shows a toast. If the callback is
 * registered with the ChannelConfig store, on disconnect it removes itself and dismisses that
 * dialog. The view must be a DisplayMenuFragment.
 */
package app.ui.fft;

import android.widget.Toast;

import app.dds.dialog.FftDialog;
import app.scope.ui.view.menu.display.DisplayMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import app.core.model.DisplayMode;

import com.garnovo.idso1080.R;

public class FftPresenter {

    public interface FftView {}

    public final FftView view;
    /**
     * The shared ChannelConfig instance, cast back to ChannelConfig when the callback removes
     * itself.
     */
    public final UsbCallbacks store = ChannelConfig.instance;

    /**
     * Only onDisconnected (the connection was shut down) does anything; every other event is ignored.
     */
    public final ScopeListener callback = new ScopeListener() {
        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {
        }

        @Override
        public void onConfigChanged() {
        }

        @Override
        public void onWorkModeChanged(int workMode) {
        }

        @Override
        public void onWifiConnected() {
        }

        @Override
        public void onDmmReading(int dmmType, double value, int overflow) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onDisconnected() {
            ChannelConfig config = (ChannelConfig) store;
            // Removing itself stops this presenter from handling further scope events after the
            // disconnect.
            config.removeCallback(callback);
            DisplayMenuFragment f = (DisplayMenuFragment) view;
            // The dialog field stays null if showFftDialog never opened a dialog, hence the check.
            if (f.dialog != null) {
                f.dialog.dismiss();
            }
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onBusy() {
        }

        @Override
        public void onNoAnswer() {
        }

        @Override
        public void onLoadingSettings() {
        }

        @Override
        public void onDataRefresh() {
        }

        @Override
        public void onAutoSetEnded() {
        }
    };

    public FftPresenter(FftView view) {
        this.view = view;
    }

    /**
     * When display mode permits, the dialog opens only if f.getActivity() is non-null. Otherwise a toast
     * gives the reason FFT is unavailable.
     */
    public void showFftDialog() {
        DisplayMenuFragment f = (DisplayMenuFragment) view;

        // FFT is only offered while no device is attached or the display mode is Normal
        boolean valid = false;
        GarnovoDevice h = ScopeManager.device;
        if (h == null || h.captureMode == DisplayMode.Normal) {
            valid = true;
        }

        if (valid) {
            // Without an attached activity there is no fragment manager, so neither the dialog nor
            // a toast appears.
            if (f.getActivity() != null) {
                f.dialog = new FftDialog();
                f.dialog.show(f.getActivity().getSupportFragmentManager(), "fft_dialog");
            }
        } else {
            // Reached only with a device whose capture mode is not Normal.
            Toast.makeText(f.getActivity(), R.string.no_display_fft_reason, Toast.LENGTH_SHORT).show();
        }
    }
}
