package app.ui.control;

import android.app.AlertDialog;
import android.widget.Toast;

import app.dds.dialog.SaveChannelDialogFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.ScopeManager;

import com.garnovo.idso1080.R;

public class SavePresenter {
   public final SaveView view;
   public final UsbCallbacks model;

   public SavePresenter(SaveView view) {
      this.view = view;
      this.model = ChannelConfig.instance;
   }

   /**
    * Returns whether the channel was enabled, not whether the write succeeded. A disabled channel
    * only shows a no-data message.
    */
   public boolean saveWaveform(int chdata) {
      boolean channelEnabled = ScopeManager.getChannelEnabled()[chdata];
      if (!channelEnabled) {
         Toast.makeText(((SaveChannelDialogFragment)this.view).getContext(), R.string.not_data, 0).show();
         return channelEnabled;
      } else {
         ChannelConfig model = (ChannelConfig)this.model;
         String mStorePath = model.getStorePath();
         // Despite its name, this holds the saved file's path on success. It stays null when there
         // is no store path, no samples, or the write fails.
         String saveFailMessage = null;
         if (mStorePath != null) {
            // No separator is inserted, so the store path must already end with one.
            String fullPath = mStorePath + model.getFileName() + ".csv";
            byte[] mWaveformData = ScopeManager.getChannelSamples(chdata);
            if (mWaveformData != null) {
               boolean saveSuccess = ChannelConfig.saveFile(fullPath, mWaveformData);
               if (saveSuccess) {
                  saveFailMessage = fullPath;
               }
            }
         }

         if (saveFailMessage == null) {
            Toast.makeText(((SaveChannelDialogFragment)this.view).getContext(), R.string.save_data_fail, 0).show();
         } else {
            SaveChannelDialogFragment saveView = (SaveChannelDialogFragment)this.view;
            String saveMessage = saveView.getString(R.string.save_data_ok) + saveFailMessage;
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(saveView.getContext());
            alertDlgBuilder.setMessage(saveMessage).setPositiveButton(R.string.alert_dialog_ok, null);
            alertDlgBuilder.show();
         }

         return channelEnabled;
      }
   }

   public interface SaveView {
   }
}
