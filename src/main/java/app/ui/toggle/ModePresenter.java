package app.ui.toggle;

import app.ui.cursormenu.CursorSourceMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.ScopeManager;
import app.core.model.CursorMode;

public class ModePresenter {

    public interface ModeView {}

    public ModeView view;
    public UsbCallbacks store;

    public ModePresenter(ModeView view) {
        this.view = view;
        this.store = ChannelConfig.instance;
    }

    /**
     * Position 2 selects trace mode: it arms the helper, sets holdoff to -1000, enables hold and
     * turns the fft on. Any other position is used as the source channel and disarms both; coming
     * from the FFT, the cursor goes back to cross with hold off. Nothing happens without a device.
     */
    public void onModeSelected(int position) {
        if (ScopeManager.device != null) {
            ScopeManager.checkChannelIndex(position);
            if (position == 2) {
                ScopeManager.device.cursorConfig.mode = CursorMode.TRACE;
                ScopeManager.device.cursorConfig.onFft = true;
                ScopeManager.setTraceCursorX(-1000);
                ScopeManager.setHoldEnabled(true);
                ScopeManager.device.fft.ready = true;
            } else {
                boolean leavesFft = ScopeManager.device.cursorConfig.onFft;
                ScopeManager.device.cursorConfig.setSourceChannel(position);
                ScopeManager.device.cursorConfig.onFft = false;
                ScopeManager.device.fft.ready = false;
                if (leavesFft || ScopeManager.device.cursorConfig.mode == CursorMode.CROSS) {
                    ScopeManager.device.cursorConfig.mode = CursorMode.CROSS;
                    ScopeManager.setHoldEnabled(false);
                }
            }
            // Runs after either branch, so each selection produces exactly one notification.
            ScopeManager.device.notifyConfigChanged();
        }

    }

    /**
     * While on the FFT, row 2 (FFT) is checked whatever the channel. Otherwise the channel's row is checked
     * only if it is not already checked.
     */
    public void syncSelection() {
        if (ScopeManager.isCursorOnFft()) {
            ((CursorSourceMenuFragment) view).checkItem(2);
        } else {
            int index = ScopeManager.getSelectedChannel();
            if (((CursorSourceMenuFragment) view).listView.getCheckedItemPosition() != index) {
                ((CursorSourceMenuFragment) view).checkItem(index);
            }
        }
    }

}
