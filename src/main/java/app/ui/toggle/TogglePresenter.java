package app.ui.toggle;

import app.ui.cursormenu.CursorMenuFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;
import garnovo.scope.TriggerConfig2;

public class TogglePresenter {

    public interface ToggleView {}

    public ToggleView view;
    public UsbCallbacks store;

    public TogglePresenter(ToggleView view) {
        this.view = view;
        this.store = ChannelConfig.instance;
    }

    /**
     * Does nothing when the requested state already matches the pending flag, or when no device is
     * attached.
     */
    public void applyToggle(boolean isChecked) {
        if (ScopeManager.isTriggerPending() == isChecked) {
            return;
        }

        if (ScopeManager.device != null) {
            if (isChecked != ScopeManager.isTriggerPending()) {
                GarnovoDevice device = ScopeManager.device;
                TriggerConfig2 trigger = device.transferHelper;
                // The flag is written before notifyDisconnect() is called, so the call sees the
                // new value.
                trigger.pending = isChecked;
                device.notifyDisconnect();
            }
        }
    }

    public void syncToggle() {
        // Updates the switch only when it disagrees with the device's pending state.
        boolean checked = ScopeManager.isTriggerPending();
        if (checked != ((CursorMenuFragment) view).mCursorSwitch.isChecked()) {
            ((CursorMenuFragment) view).mCursorSwitch.setChecked(checked);
        }
    }
}
