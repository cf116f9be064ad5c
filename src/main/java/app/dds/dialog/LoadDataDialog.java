package app.dds.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.control.ExportPresenter;

/** Class for load data dialog. */
public class LoadDataDialog extends DialogFragment implements ExportPresenter.ExportView {
    public static String fileName;
    public String[] fileNames;
    public ExportPresenter presenter;
    public int selectedIndex;

    /** Creates the alert dialog listing the files to choose from. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is rebuilt from the static fileName every time, so it reflects the most recent
        // newInstance call of any instance.
        fileNames = ((ChannelConfig) presenter.model).listFiles(fileName);
        // Reset to 0 to match the entry that setSingleChoiceItems pre-checks, so confirming
        // without choosing uses the first file.
        selectedIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.load_data_dialog_select_file)
               .setPositiveButton(R.string.dialog_yes_button, okListener)
               .setSingleChoiceItems(fileNames, selectedIndex, choiceListener);
        return builder.create();
    }

    /**
     * Factory method.
     * @param fileName Value handed to the presenter when listing and loading files; shared by all instances.
     */
    public static LoadDataDialog newInstance(String fileName) {
        LoadDataDialog dialog = new LoadDataDialog();
        LoadDataDialog.fileName = fileName;
        return dialog;
    }

    /** Instantiate presenter. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ExportPresenter(this);
    }

    /** Listen on file selection. */
    public Dialog.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This only records the choice; nothing is loaded until the positive button is
            // pressed.
            selectedIndex = which;
        }
    };

    /** Listen on OK button. */
    public DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Without a list there is nothing to load, and the click is ignored.
            if (fileNames == null) return;
            presenter.exportData(fileNames[selectedIndex], fileName);
        }
    };
}
