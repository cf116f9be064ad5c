/*
 * Pairs a view that accepts ARM version, app version and serial strings with the shared
 * ChannelConfig store. It holds no logic.
 */
package app.ui.channel;

import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class ChannelPresenter {

    public interface ChannelView {
        void setArmVersion(String version);

        void setAppVersion(String version);

        void setSerial(String serial);
    }

    public final ChannelView view;
    public final UsbCallbacks store = ChannelConfig.instance;

    public ChannelPresenter(ChannelView view) {
        this.view = view;
    }
}
