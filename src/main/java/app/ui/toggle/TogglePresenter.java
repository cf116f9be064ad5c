package app.ui.toggle;

import app.ui.cursormenu.CursorMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import garnovo.scope.CursorConfig;

public class TogglePresenter {

    public interface ToggleView {}

    public ToggleView view;
    public UsbCallbacks store;

    public TogglePresenter(ToggleView view) {
        this.view = view;
        this.store = ChannelConfig.instance;
    }

    /**
     * Does nothing when the requested state already matches the cursor flag, or when no device is
     * attached.
     */
    public void applyToggle(boolean isChecked) {
        if (ScopeManager.isCursorEnabled() == isChecked) {
            return;
        }

        if (ScopeManager.device != null) {
            if (isChecked != ScopeManager.isCursorEnabled()) {
                GarnovoDevice device = ScopeManager.device;
                CursorConfig cursor = device.cursorConfig;
                // The flag is written before notifyConfigChanged() is called, so the call sees the
                // new value.
                cursor.enabled = isChecked;
                device.notifyConfigChanged();
            }
        }
    }

    public void syncToggle() {
        // Updates the switch only when it disagrees with the device's cursor state.
        boolean checked = ScopeManager.isCursorEnabled();
        if (checked != ((CursorMenuFragment) view).mCursorSwitch.isChecked()) {
            ((CursorMenuFragment) view).mCursorSwitch.setChecked(checked);
        }
    }
}
