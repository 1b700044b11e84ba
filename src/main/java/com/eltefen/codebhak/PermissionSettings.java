/*
 * Static helpers for runtime permissions. Three checks test camera, phone-state and storage-write
 * access, log the outcome and return whether it is granted. Two request methods ask for camera or
 * storage access, first showing a Snackbar rationale when the platform says one is due. Each
 * request stores the activity in a static field so the Snackbar's click handler can use it later.
 * The class also reads the device's Android ID and wraps debug logging.
 */
package com.eltefen.codebhak;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Permission Wrapper
 */
public class PermissionSettings {

    /**
     * Read by the Snackbar click listeners. Each rationale branch overwrites it, so it holds the
     * activity from the most recent such request.
     */
    static Activity mActivity;

    /**
     * These codes are passed to requestPermissions and come back in the activity's
     * permission-result callback, where they tell the requests apart.
     */
    public static final int REQUEST_CAMERA = 1;

    public static final int REQUEST_PHONE_STATE = 0;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    public static void debug(String tag, String cl, String message) {
        Log.d(tag, "class is: " + cl + "massage is: " + message);
    }

    public static String getDeviceId(Activity activity) {
        // Reads the ANDROID_ID value from the secure settings through the application context's
        // content resolver.
        return Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isIssetCameraPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        // Any result other than PERMISSION_GRANTED, such as denied, counts as not granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.i("GCM Android Example", "CAMERA permission has not been granted.");
            return false;
        } else {
            Log.i("GCM Android Example", "CAMERA permission has already been granted. Displaying camera preview.");
            return true;
        }
    }

    public static boolean isIssetReadPhoneStatePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            thisDebug("Read Phone permission has not been granted.");
            return false;
        } else {
            thisDebug("Read Phone permission has already been granted. Displaying camera preview.");
            return true;
        }
    }

    public static boolean isIssetWriteExternalStoragePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            thisDebug("Write external storage permission has not been granted.");
            return false;
        } else {
            thisDebug("Write external storage permission has already been granted. Displaying camera preview.");
            return true;
        }
    }

    private static void thisDebug(String message) {
        debug("permission", "PermissionSettings", message);
    }

    /**
     * Requests the camera permission.
     * <p/>
     * If a rationale should be shown, a SnackBar is displayed whose action requests the permission.
     */
    public static void requestCameraPermission(final Activity activity, View view) {
        debug("permission", "PermissionSettings", "CAMERA permission has NOT been granted. Requesting permission.");

        // This is true when the user denied the permission before without choosing not to be asked
        // again. The Snackbar then stays until it is dismissed, and the request is made only when
        // its OK action is tapped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i("GCM Android Example", "Displaying camera permission rationale to provide additional context.");
            // Stored only in this branch, since only the click listener below needs the activity
            // later.
            mActivity = activity;
            Snackbar.make(view, R.string.permission_camera_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the static field when clicked. A later request from another
                            // activity would change which activity this pending click requests
                            // from.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        }
                    })
                    .show();
        } else {
            // No rationale is due, so the system permission request is made at once.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * Follows the same flow as the camera request, but for storage-write access with
     * REQUEST_WRITE_EXTERNAL_STORAGE. The activity is stored before the branch, so it is set even
     * when no Snackbar is shown.
     */
    public static void requestWriteExternalStoragePermission(final Activity activity, View view) {
        debug("permission", "PermissionSettings", "Write external storage permission has NOT been granted. Requesting permission.");
        mActivity = activity;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(view, R.string.permission_write_external_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }

    }
}
