/*
 * Saves one channel's current samples as a CSV file and reports the outcome. saveWaveform checks
 * ScopeManager's enabled flag and builds the path from the model's store path and file name. It
 * writes the raw sample bytes through ChannelConfig.saveFile, then shows a toast on failure or an
 * alert dialog naming the path on success. The view must be a SaveChannelDialogFragment.
 */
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

   public boolean saveWaveform(int channel) {
      boolean channelEnabled = ScopeManager.getChannelEnabled()[channel];
      if (!channelEnabled) {
         Toast.makeText(((SaveChannelDialogFragment)this.view).getContext(), R.string.not_data, Toast.LENGTH_SHORT).show();
         return channelEnabled;
      } else {
         ChannelConfig model = (ChannelConfig)this.model;
         String mStorePath = model.getStorePath();
         // The saved file's path on success. It stays null when there is no store path, no
         // samples, or the write fails.
         String savedPath = null;
         if (mStorePath != null) {
            // No separator is added between the store path and the file name, so the store path
            // must already end with one.
            String fullPath = mStorePath + model.getFileName() + ".csv";
            byte[] mWaveformData = ScopeManager.getChannelSamples(channel);
            if (mWaveformData != null) {
               boolean saveSuccess = ChannelConfig.saveFile(fullPath, mWaveformData);
               if (saveSuccess) {
                  savedPath = fullPath;
               }
            }
         }

         if (savedPath == null) {
            Toast.makeText(((SaveChannelDialogFragment)this.view).getContext(), R.string.save_data_fail, Toast.LENGTH_SHORT).show();
         } else {
            SaveChannelDialogFragment saveView = (SaveChannelDialogFragment)this.view;
            String saveMessage = saveView.getString(R.string.save_data_ok) + savedPath;
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(saveView.getContext());
            alertDlgBuilder.setMessage(saveMessage).setPositiveButton(R.string.alert_dialog_ok, null);
            alertDlgBuilder.show();
         }

         // Returns true for an enabled channel whether or not the file was written; only a
         // disabled channel gives false.
         return channelEnabled;
      }
   }

   public interface SaveView {
   }
}
