/*
 * Saves one trace buffer to a file when the save dialog reports a slot, then tells the user the
 * outcome. The file path is the config's store path, then its file name, then ".rfc". A missing
 * path, a null buffer or a failed write all end in a failure toast. On success, an alert shows the
 * full path after the success text.
 */
package app.dds.dialog;

import android.app.AlertDialog;
import android.widget.Toast;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.control.ControlPanelPresenter;
import garnovo.scope.ScopeManager;

/** Callback of the save trace dialog that writes the chosen slot to a file. */
public class SaveDataCallback implements RefSaveDialog.SaveDialogListener {

    public final RefDialogFragment owner;

    public SaveDataCallback(RefDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Save trace.
     * @param slot Trace slot to be saved.
     */
    @Override
    public void onSlotSelected(int slot) {
        // -1 means no slot was chosen, so nothing is saved or shown.
        if (slot == -1) return;
        ControlPanelPresenter presenter = this.owner.presenter;
        ChannelConfig config = (ChannelConfig) presenter.model;
        String path = config.getStorePath();
        String fileName = null;
        if (path != null) {
            fileName = path + config.getFileName() + ".rfc";
            byte[] channelData = ScopeManager.getChannelBuffer(slot);
            if (channelData == null || !ChannelConfig.saveFile(fileName, channelData)) {
                fileName = null;
            }
        }
        RefDialogFragment view = (RefDialogFragment) presenter.view;
        if (fileName == null) {
            Toast.makeText(view.getContext(), R.string.save_data_fail, Toast.LENGTH_SHORT).show();
        } else {
            fileName = view.getString(R.string.save_data_ok) + fileName;
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(fileName).setPositiveButton(R.string.alert_dialog_ok, null);
            builder.show();
        }
    }
}
