/*
 * Asks which analog channel's waveform to save, then passes the chosen index to
 * SavePresenter.saveWaveform. The single-choice list writes the picked index into selectedChannel.
 * The positive button gets its own click handler once the dialog is shown, so the dialog closes
 * only when the save succeeds.
 */
package app.dds.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import app.ui.control.SavePresenter;
import com.garnovo.idso1080.R;

/**
 *
 * Channel save function dialog fragment
 *
 */
public class SaveChannelDialogFragment extends DialogFragment implements SavePresenter.SaveView {
    public int selectedChannel;
    public final SavePresenter channelPresenter = new SavePresenter(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset on every build to match the preselected first item of the list.
        selectedChannel = 0;
        final AlertDialog dialog = new AlertDialog
                .Builder(getContext())
                .setTitle(R.string.save_data_dialog_channel_choose)
                .setPositiveButton(R.string.dialog_yes_button, null)
                .setSingleChoiceItems(
                        R.array.analog_channel,
                        selectedChannel,
                        channelClickListener)
                .create();
        // getButton returns the button only after the dialog is shown. Replacing its listener here
        // skips AlertDialog's automatic dismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
               dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // A false result keeps the dialog open, so the user can pick another
                       // channel or try again.
                       if (channelPresenter.saveWaveform(selectedChannel)) {
                           dialog.dismiss();
                       }
                   }
               });
            }
        });
        return dialog;
    }

    public DialogInterface.OnClickListener channelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            selectedChannel = i;
        }
    };
}
