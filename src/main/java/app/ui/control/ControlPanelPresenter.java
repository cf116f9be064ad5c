/*
 * Keeps the reference-channel dialog in step with the shared ChannelConfig model. The constructor
 * registers an anonymous listener with the model. Only that listener's data-changed callback does
 * work: it calls refreshView, which copies the reference channel's range, timebase, enabled flag
 * and sample count into the dialog's widgets. The view is cast to RefDialogFragment wherever it is
 * used, so it must be one.
 */
package app.ui.control;

import android.Manifest;
import android.support.v7.app.AppCompatActivity;
import app.dds.dialog.RefDialogFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.store.UsbCallbacks.UsbStateListener;
import garnovo.scope.Channel;

public class ControlPanelPresenter {
   /**
    * The constructor adds this to the model's listener list. Every callback except onDataChanged
    * has an empty body.
    */
   public final UsbStateListener listener = new UsbStateListener() {
      @Override
      public void onClosed() {
      }

      @Override
      public void onStatus(int statusCode) {
      }

      @Override
      public void onChannelChanged(Channel channel) {
      }

      @Override
      public void onRefEnabledChanged(boolean enabled) {
      }

      @Override
      public void onSettingsChanged(Channel channel) {
      }

      @Override
      public void onMathEnabledChanged(boolean enabled) {
      }

      @Override
      public void onDataChanged(Channel channel) {
         ControlPanelPresenter.this.refreshView();
      }
   };
   public ControlPanelPresenter.ControlPanelView view;
   public UsbCallbacks model;

   public ControlPanelPresenter(ControlPanelPresenter.ControlPanelView view) {
      this.view = view;
      // Uses the shared singleton, so all instances observe one model and add to its one listener
      // list.
      this.model = ChannelConfig.instance;
      ((ChannelConfig)this.model).listeners.add(this.listener);
   }

   /**
    * Asks for write-storage permission, with request code 100, only when it is not yet granted.
    */
   public void requestStoragePermission() {
      RefDialogFragment refView = (RefDialogFragment)this.view;
      boolean hasStoragePermission = refView.permissionHelper.hasPermission((AppCompatActivity) refView.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (!hasStoragePermission) {
         refView.permissionHelper.requestPermissions((AppCompatActivity) refView.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
      }

   }

   public void refreshView() {
      Channel ref = ((ChannelConfig)this.model).getRefChannel();
      if (ref != null) {
         // Enum ordinals are used as spinner positions, so each spinner's item order must match
         // the declaration order of its enum.
         int volValue = ref.primaryRange.ordinal();
         ((RefDialogFragment)this.view).setVoltage(volValue);
         int timeValue = ref.timeBaseAlt.ordinal();
         ((RefDialogFragment)this.view).setTimebase(timeValue);
         boolean channelEnabled = ref.enabled;
         RefDialogFragment refView = (RefDialogFragment)this.view;
         if (refView.onOffCheckBox.isChecked() != channelEnabled) {
            refView.onOffCheckBox.setChecked(channelEnabled);
         }

         // The checkbox's checked state follows the channel's own flag. Whether the four controls
         // can be used follows the model's reference-enabled flag.
         channelEnabled = ((ChannelConfig)this.model).isRefEnabled();
         refView.voltageSpinner.setEnabled(channelEnabled);
         refView.timebaseSpinner.setEnabled(channelEnabled);
         refView.onOffCheckBox.setEnabled(channelEnabled);
         refView.seekBar.setEnabled(channelEnabled);
         int sampleCount = ref.sampleCount;
         int refPos = refView.scopeView.getRefViewPortPos();
         // The seek bar spans the channel's sample count and starts at the scope view's current
         // reference viewport position.
         refView.seekBar.setMax(sampleCount);
         refView.seekBar.setProgress(refPos);
      }

   }

   /**
    * Passes the channel number as the status code to each listener registered on the model, this
    * presenter's own listener included.
    */
   public void notifyChannelChanged(int channel) {
      for (UsbStateListener stateListener : ((ChannelConfig)this.model).listeners) {
         stateListener.onStatus(channel);
      }

   }

   public interface ControlPanelView {
      void setTimebase(int timebase);

      void setVoltage(int voltage);
   }
}
