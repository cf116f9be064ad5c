/*
 * Links the capture-mode menu to ScopeManager's device. setCaptureMode writes the mode picked by
 * list index and queues its command, and syncSelection makes the menu's checked row match the
 * acquire mode. The view must be a CaptureModeMenuFragment.
 */
package app.ui.capturemode;

import app.menu.capture.CaptureModeMenuFragment;
import garnovo.scope.CommandMessage;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import app.core.model.DisplayMode;

public class CaptureModePresenter {

    public interface CaptureModeView {}

    public CaptureModeView view;

    public CaptureModePresenter(CaptureModeView view) {
        this.view = view;
    }

    public void setCaptureMode(int modeIndex) {
        GarnovoDevice device = ScopeManager.device;
        if (device != null) {
            device.countCommand();
            // The index follows DisplayMode's declaration order, and an index outside it throws.
            DisplayMode mode = DisplayMode.values()[modeIndex];
            ScopeManager.device.setCaptureMode(mode);
            ScopeManager.device.queueCommand(CommandMessage.ScopeCommand.CaptureMode);
        }
    }

    public void syncSelection() {
        int idx = ScopeManager.getAcquireMode().ordinal();
        // All rows are cleared and one is checked, but only when the checked row disagrees with
        // the device.
        if (((CaptureModeMenuFragment) view).menuListView.getCheckedItemPosition() != idx) {
            CaptureModeMenuFragment fragment = (CaptureModeMenuFragment) view;
            for (int i = 0; i < fragment.menuListView.getCount(); i++) {
                fragment.menuListView.setItemChecked(i, false);
            }
            fragment.menuListView.setItemChecked(idx, true);
        }
    }
}
