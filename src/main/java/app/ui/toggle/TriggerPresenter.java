/*
 * Sets the cursor mode on the shared ChannelConfig from a list position. The position indexes
 * CursorMode's declaration order directly, and an out-of-range position throws.
 */
package app.ui.toggle;

import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.core.model.CursorMode;

public class TriggerPresenter {

    public interface TriggerView {}

    public TriggerView view;
    public UsbCallbacks store;

    public void setCursorMode(int position) {
        CursorMode mode = CursorMode.values()[position];
        ChannelConfig config = (ChannelConfig) store;
        config.setCursorMode(mode);
    }

    public TriggerPresenter(TriggerView view) {
        this.view = view;
        this.store = ChannelConfig.instance;
    }
}
