/*
 * Shows one channel's voltage scale and bandwidth-limit flag from the shared ChannelConfig in a
 * ChannelSettingsDialog.
 */
package app.ui.control;

import app.core.model.VoltageScale;
import app.dds.dialog.ChannelSettingsDialog;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class ModePresenter {
   public final UsbCallbacks model;
   public ModePresenter.ModeView view;

   public ModePresenter(ModePresenter.ModeView view) {
      this.view = view;
      this.model = ChannelConfig.instance;
   }

   public void updateMode(int channel) {
      VoltageScale voltage = ((ChannelConfig)this.model).getVoltageScale(channel);
      // A null scale leaves the voltage spinner as it is, while the bandwidth switch below is
      // still set.
      if (voltage != null) {
         // The enum ordinal is used as the spinner position.
         int pos = voltage.ordinal();
         if (((ChannelSettingsDialog)this.view).voltageSpinner.getSelectedItemPosition() != pos) {
            ((ChannelSettingsDialog)this.view).voltageSpinner.setSelection(pos);
         }
      }

      boolean bwLimited = ((ChannelConfig)this.model).isBandwidthLimited(channel);
      ((ChannelSettingsDialog)this.view).bwLimitSwitch.setChecked(bwLimited);
   }

   public interface ModeView {
   }
}
