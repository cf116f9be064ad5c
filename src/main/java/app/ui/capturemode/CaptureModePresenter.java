package app.ui.capturemode;

import app.menu.capture.CaptureModeMenuFragment;
import app.store.ChannelConfig;
import garnovo.scope.CommandMessage;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import app.core.model.DisplayMode;

/**
 * Presenter for the capture-mode menu. syncSelection casts the view to CaptureModeMenuFragment, so
 * any other view type throws ClassCastException there.
 */
public class CaptureModePresenter {

    public interface CaptureModeView {}

    public CaptureModeView view;

    public CaptureModePresenter(CaptureModeView view) {
        this.view = view;
        ChannelConfig store = ChannelConfig.instance;
    }

    /**
     * modeIndex must be a valid DisplayMode ordinal, or the lookup throws. Nothing happens while
     * no device is attached.
     */
    public void setCaptureMode(int modeIndex) {
        GarnovoDevice h = ScopeManager.device;
        if (h != null) {
            h.countCommand();
            DisplayMode v = DisplayMode.values()[modeIndex];
            ScopeManager.device.setCaptureMode(v);
            ScopeManager.device.queueCommand(CommandMessage.ScopeCommand.CaptureMode);
        }
    }

    public void syncSelection() {
        int idx = ScopeManager.getAcquireMode().ordinal();
        // Skipped when the list already shows the current acquire mode. Otherwise every row is
        // cleared first, so exactly one stays checked.
        if (((CaptureModeMenuFragment) view).menuListView.getCheckedItemPosition() != idx) {
            CaptureModeMenuFragment v = (CaptureModeMenuFragment) view;
            for (int i = 0; i < v.menuListView.getCount(); i++) {
                v.menuListView.setItemChecked(i, false);
            }
            v.menuListView.setItemChecked(idx, true);
        }
    }
}
