/*
 * Wraps the support-library permission calls so that null arguments are tolerated. A request with
 * a null activity or permission list is skipped, and a check with a null argument returns false.
 * Below API 23, every permission is reported as granted.
 */
package app.display;

import android.support.v7.app.AppCompatActivity;

import android.content.pm.PackageManager;
import android.os.Build;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    public void requestPermissions(AppCompatActivity activity, String[] permissions, int requestCode) {
        if(activity == null)
            return;

        if(permissions == null)
            return;

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean hasPermission(AppCompatActivity activity, String permission) {
        if(activity == null)
            return false;

        if(permission == null)
            return false;

        // Runtime permission grants exist only from API 23, so on older levels the check reports
        // true.
        if(Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(activity,permission) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            return true;
        }
    }
}
