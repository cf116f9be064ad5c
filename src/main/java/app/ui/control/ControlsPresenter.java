/*
 * Copies the math channel's settings from the shared ChannelConfig into a MathDialog. These are
 * its on/off checkbox, the enabled state of its four spinners, and the selected positions for
 * source A, source B, voltage and operation. Each widget is written only when its current value
 * differs.
 */
package app.ui.control;

import app.dds.dialog.MathDialog;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.Channel;

public class ControlsPresenter {
   public final UsbCallbacks model;
   public ControlsPresenter.ControlsView view;

   public ControlsPresenter(ControlsPresenter.ControlsView view) {
      this.view = view;
      this.model = ChannelConfig.instance;
   }

   public void refreshControls() {
      Channel mathChannel = ((ChannelConfig)this.model).getMathChannel();
      // With no math channel, nothing in the dialog is touched.
      if (mathChannel == null) {
         return;
      }

      boolean channelEnabled = mathChannel.enabled;
      MathDialog mathView = (MathDialog)this.view;
      if (mathView.onOffCheckBox.isChecked() != channelEnabled) {
         mathView.onOffCheckBox.setChecked(channelEnabled);
      }

      mathView = (MathDialog)this.view;
      channelEnabled = mathChannel.enabled;
      // Only the source A spinner's state is compared and the other three follow it, so all four
      // stay enabled or disabled together.
      if (mathView.sourceASpinner.isEnabled() != channelEnabled) {
         mathView.sourceASpinner.setEnabled(channelEnabled);
         mathView.sourceBSpinner.setEnabled(channelEnabled);
         mathView.voltageSpinner.setEnabled(channelEnabled);
         mathView.operationSpinner.setEnabled(channelEnabled);
      }

      int pos = ((ChannelConfig)this.model).getMathSourceA();
      // A position of -1 leaves the spinner's current selection as it is.
      if (-1 != pos) {
         mathView = (MathDialog)this.view;
         if (mathView.sourceASpinner.getSelectedItemPosition() != pos) {
            mathView.sourceASpinner.setSelection(pos);
         }
      }

      pos = ((ChannelConfig)this.model).getMathSourceB();
      if (-1 != pos) {
         mathView = (MathDialog)this.view;
         if (mathView.sourceBSpinner.getSelectedItemPosition() != pos) {
            mathView.sourceBSpinner.setSelection(pos);
         }
      }

      // The voltage position is applied whatever its value, with no -1 check.
      pos = ((ChannelConfig)this.model).getMathVoltage();
      mathView = (MathDialog)this.view;
      if (mathView.voltageSpinner.getSelectedItemPosition() != pos) {
         mathView.voltageSpinner.setSelection(pos);
      }

      pos = ((ChannelConfig)this.model).getMathOperation();
      if (-1 != pos) {
         mathView = (MathDialog)this.view;
         if (mathView.operationSpinner.getSelectedItemPosition() != pos) {
            mathView.operationSpinner.setSelection(pos);
         }
      }

   }

   public interface ControlsView {
   }
}
