package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the storage permission the gallery needs up to API 32. The callback runs at once when
 * the permission is held; otherwise it runs when the answer reaches BaseActivity, which hands it
 * to onRequestPermissionsResult below. Only the latest request waits for an answer.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, boolean granted);
    }

    private static int pendingCode;
    private static PermissionCallback pendingCallback;

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(requestCode, true);
            return;
        }
        pendingCode = requestCode;
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Called by BaseActivity with the system's answer; an answer to another request is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pendingCallback == null || requestCode != pendingCode) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        callback.onPermissionResult(requestCode,
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
