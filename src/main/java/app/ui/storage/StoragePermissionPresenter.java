package app.ui.storage;

import android.Manifest;

import a.b.h.a.l;
import app.ui.filemenu.FileMenuFragment;

public class StoragePermissionPresenter {

    public interface StorageView {}

    public StorageView view;

    public StoragePermissionPresenter(StorageView view) {
        this.view = view;
    }

    /**
     * Requests write access to external storage only when it is not already held. 100 is passed as
     * the request code.
     */
    public void requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        FileMenuFragment fileMenuFragment = (FileMenuFragment) view;
        if (!fileMenuFragment.saveDataHandler.hasPermission((l) fileMenuFragment.Z(), permission)) {
            FileMenuFragment fileMenuFragment2 = (FileMenuFragment) view;
            fileMenuFragment2.saveDataHandler.requestPermissions((l) fileMenuFragment2.Z(), new String[]{permission}, 100);
        }
    }
}
