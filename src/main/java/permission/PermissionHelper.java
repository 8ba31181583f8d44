/*
 * Gates image access behind the read-images permission that fits the running Android version.
 * runWithPermission either runs the action at once or starts a request with REQUEST_CODE. The
 * Activity's onRequestPermissionsResult must pass the answer to onRequestResult, which makes one
 * outcome call and then onResult. The action is not kept, so the callback has to run it again
 * after a grant.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runs an action once the app may read the user's images, and asks for that permission first when
 * it may not.
 */
public class PermissionHelper {

    /**
     * Marks the requests made here, so onRequestResult can tell them apart from the Activity's
     * other requests.
     */
    public static final int REQUEST_CODE = 501;
    /**
     * Static, so one name serves every screen; it is null until setup runs.
     */
    private static String appName;

    /**
     * Called by a screen before it uses the helper: the app name titles the note shown before a
     * repeated request.
     */
    public static void setup(Activity activity, String name) {
        appName = name;
    }

    static String readImagesPermission() {
        // Android 13 (TIRAMISU) split media access, so from that version READ_MEDIA_IMAGES is
        // requested, and before it READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static void runWithPermission(Activity activity, Runnable action) {
        String permission = readImagesPermission();
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            action.run();
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(activity)
                    .setTitle(appName)
                    .setMessage("Allow access to your pictures to go on.")
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> activity.requestPermissions(new String[]{permission}, REQUEST_CODE))
                    .show();
        } else {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    /**
     * Hands the permission answer to the callback: onSkipped for another request code,
     * onCancelled when the request was interrupted (no results), else onGranted or onDenied;
     * onResult follows with the same outcome.
     */
    public static void onRequestResult(Activity activity, int requestCode, String[] permissions,
                                       int[] grantResults, PermissionCallback callback) {
        PermissionResult result;
        if (requestCode != REQUEST_CODE) {
            result = PermissionResult.SKIPPED;
            callback.onSkipped();
        } else if (grantResults.length == 0) {
            result = PermissionResult.CANCELLED;
            callback.onCancelled();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result = PermissionResult.GRANTED;
            callback.onGranted();
        } else {
            result = PermissionResult.DENIED;
            callback.onDenied();
        }
        callback.onResult(result);
    }

    public enum PermissionResult {
        GRANTED, DENIED, SKIPPED, CANCELLED
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onSkipped();

        void onCancelled();

        void onResult(PermissionResult result);
    }
}
