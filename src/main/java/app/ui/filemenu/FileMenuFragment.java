/*
 * Shows the file menu: a list whose first row opens a save dialog and whose second row opens a
 * load dialog, plus a back button. Each row asks StoragePermissionPresenter for storage permission
 * before building its dialog. Both dialogs are shown through the activity's fragment manager under
 * the same tag. A rightward swipe tracked by FileMenuTouchListener pops the back stack, just as
 * the back button does.
 */
package app.ui.filemenu;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.idso1080.R;

import app.display.PermissionHelper;
import app.display.ValueFormat;
import app.dds.dialog.LoadDataDialog;
import app.dds.dialog.SaveChannelDialogFragment;
import app.ui.storage.StoragePermissionPresenter;

public class FileMenuFragment extends Fragment implements StoragePermissionPresenter.StorageView {
    /**
     * Drag coordinates written by FileMenuTouchListener; on release, the gap between downX and
     * moveX decides a back swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;

    /**
     * Positions other than 0 and 1 return before any dialog is built, so nothing is shown for
     * them.
     */
    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        DialogFragment dialog;
        switch (position) {
            case 0:
                // The permission request is made first, and the dialog is shown as soon as that
                // call returns.
                this.presenter.requestStoragePermission();
                dialog = new SaveChannelDialogFragment();
                break;
            case 1:
                this.presenter.requestStoragePermission();
                dialog = new LoadDataDialog();
                // FileName is a static field of LoadDataDialog, so the value "csv" is held on the
                // class rather than on this dialog and stays set after it.
                LoadDataDialog.fileName="csv";
                break;
            default:
                return;
        }
        dialog.show(fragmentManager, "save_data_dialog");
    };

    public final StoragePermissionPresenter presenter = new StoragePermissionPresenter(this);
    /**
     * Taken from ValueFormat.getPermissions() when the fragment is constructed.
     */
    public PermissionHelper permissionHelper = ValueFormat.getPermissions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_menu, container, false);
        view.setOnTouchListener(new FileMenuTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without getActivity() the list gets no adapter and the back button no listener.
        if (getActivity() == null) {
            return;
        }
        ListView listView = (ListView) view.findViewById(R.id.file_menu_list_view);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), R.array.file_menu_content, R.layout.ui_item_menu_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        TextView backButton = view.findViewById(R.id.backButton);
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
    }

}
