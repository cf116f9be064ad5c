/*
 * Requests permission to write external storage through the file menu fragment's permission
 * helper, but only when the helper reports it is not already granted.
 */
package app.ui.storage;

import android.Manifest;

import android.support.v7.app.AppCompatActivity;
import app.ui.filemenu.FileMenuFragment;

public class StoragePermissionPresenter {

    public interface StorageView {}

    public StorageView view;

    public StoragePermissionPresenter(StorageView view) {
        this.view = view;
    }

    public void requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        FileMenuFragment fileMenuFragment = (FileMenuFragment) view;
        if (!fileMenuFragment.permissionHelper.hasPermission((AppCompatActivity) fileMenuFragment.getActivity(), permission)) {
            FileMenuFragment fileMenuFragment2 = (FileMenuFragment) view;
            // The value 100 is passed as the request code, so a result handler can recognise this
            // request.
            fileMenuFragment2.permissionHelper.requestPermissions((AppCompatActivity) fileMenuFragment2.getActivity(), new String[]{permission}, 100);
        }
    }
}
