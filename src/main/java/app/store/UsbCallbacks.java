/*
 * Holds only the nested device-state listener. Controllers receive the model as UsbCallbacks and
 * cast it to ChannelConfig to reach it.
 */
package app.store;

import garnovo.scope.Channel;

public interface UsbCallbacks {

  /**
   * Device-state callbacks. MainController and ReadingController add implementations to
   * ChannelConfig.listeners.
   */
  interface UsbStateListener {
    void onRefEnabledChanged(boolean enabled);

    void onDataChanged(Channel channel);

    void onSettingsChanged(Channel channel);

    void onClosed();

    /**
     * MainController passes this code on unchanged as a reference view-port position.
     */
    void onStatus(int statusCode);

    void onChannelChanged(Channel channel);

    void onMathEnabledChanged(boolean enabled);

  }

}
