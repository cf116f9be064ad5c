/*
 * Asks which of two channels to save, using radio buttons with OK and Cancel. OK closes the dialog
 * only when a button is checked and ChannelChecker reports that channel as enabled. Otherwise it
 * shows a toast and stays open. Every dismissal passes selectedChannel to the listener: 0 or 1
 * after an accepted OK, or -1 when nothing was accepted.
 */
package app.dds.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.ui.control.ChannelChecker;

import com.garnovo.idso1080.R;

public class RefSaveDialog extends DialogFragment implements View.OnClickListener {

    public RadioGroup channelRadioGroup;
    public ChannelChecker channelChecker;

    /**
     * onDismiss casts this to SaveDataCallback, so the object assigned here must implement that
     * type as well or a ClassCastException follows.
     */
    public SaveDialogListener listener;
    /**
     * -1 means no channel was accepted. A cancel, or a dismissal before OK, reports -1.
     */
    public int selectedChannel = -1;

    // creates the dialog's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ref_save_dialog_layout, container);
        v.findViewById(R.id.ref_save_data_dialog_cancel_button).setOnClickListener(this);
        v.findViewById(R.id.ref_save_data_dialog_ok_button).setOnClickListener(this);
        channelRadioGroup = (RadioGroup) v.findViewById(R.id.ref_save_data_dialog_channel_radio_group);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean canDismiss = true;
        switch (id) {
            case R.id.ref_save_data_dialog_cancel_button:
                break;
            case R.id.ref_save_data_dialog_ok_button:
                int checkedRadioButtonId = channelRadioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no radio button is checked, so the
                // dialog stays open.
                canDismiss = -1 != checkedRadioButtonId;
                if (canDismiss) {
                    switch (checkedRadioButtonId) {
                        case R.id.ref_save_data_dialog_ch1:
                            selectedChannel = 0;
                            break;
                        case R.id.ref_save_data_dialog_ch2:
                            selectedChannel = 1;
                            break;
                    }
                    // If the checked id matches neither case, selectedChannel keeps its earlier
                    // value (-1 on a first press) and that value is checked here.
                    boolean channelEnabled = channelChecker.isChannelEnabled(selectedChannel);
                    canDismiss = channelEnabled;
                }
                if (!canDismiss) {
                    // a refused channel is not saved when the dialog is then cancelled
                    selectedChannel = -1;
                    Toast.makeText(getContext(), R.string.select_open_channel_to_save, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Clicks from other views return without dismissing.
                return;
        }
        if (canDismiss) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including Cancel and dismissals not caused by a button.
        if (listener != null) {
            SaveDataCallback callback = (SaveDataCallback) listener;
            callback.onSlotSelected(selectedChannel);
        }
    }

    // called when the dialog is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.channelChecker = new ChannelChecker();
        // Style 1 is STYLE_NO_TITLE; 0 keeps the default theme.
        setStyle(1, 0);
    }

    public interface SaveDialogListener {
        void onSlotSelected(int slot);
    }

}
