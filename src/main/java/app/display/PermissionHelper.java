package app.display;

import a.b.h.a.l;

import android.content.pm.PackageManager;
import android.os.Build;

import a.b.g.a.a_2;

public class PermissionHelper {
    /**
     * A null activity or permission array skips the request silently.
     */
    public void requestPermissions(l activity, String[] permissions, int requestCode) {
        if(activity == null)
            return;

        if(permissions == null)
            return;

        a_2.a(activity, permissions, requestCode);
    }

    public boolean hasPermission(l activity, String permission) {
        if(activity == null)
            return false;

        if(permission == null)
            return false;

        // Below API 23 permissions are granted at install time, so the result is always true
        // there.
        if(Build.VERSION.SDK_INT >= 23) {
            return a.b.g.b.a_2.a(activity,permission) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            return true;
        }
    }
}
