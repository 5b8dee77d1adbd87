/*
 * Checks and requests Android runtime permissions for camera, external storage, audio recording
 * and location on behalf of an Activity. Each request method first checks the grant state with
 * ContextCompat and starts the system dialog through ActivityCompat only when the permission is
 * missing. The user's answer then arrives asynchronously in the activity's
 * onRequestPermissionsResult under that method's request code. getPermission maps the FLAG
 * constants back to permission names, and a private helper opens the app's page in system
 * settings.
 */
package com.lanrovo.camerabase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Request codes passed to requestPermissions and echoed back in onRequestPermissionsResult:
     * camera is 1, location 2, recording 4 and storage 10, so a result handler can switch on them.
     */
    public static final int LOCATION_REQ_CODE = 2;
    public static final int CAMERA_REQ_CODE = 1;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    public static final int RECORD_REQ_CODE = 4;
    /**
     * The flags come in pairs that share a permission in getPermission: 1 and 4 give CAMERA, 2 and
     * 5 give WRITE_EXTERNAL_STORAGE, and 3 and 6 give RECORD_AUDIO.
     */
    public static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    public static final int FLAG_REQ_PERMISSION_STORE = 2;
    public static final int FLAG_REQ_PERMISSION_RECORD = 3;

    public static final int FLAG_REQ_SETTING_CAMERA = 4;
    public static final int FLAG_REQ_SETTING_STORE = 5;
    public static final int FLAG_REQ_SETTING_RECORD = 6;
    public final static int CODE_REQ_PERMISSION = 1100;

    /**
     * Returns true when writing to storage is already granted. Otherwise it starts the dialog with
     * code 10 and returns false, so false means the outcome is still pending, not that the
     * permission was denied.
     */
    public static boolean requestExternalStoragePermission(Activity activity) {
        boolean flag = true;
        int checkStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkStoragePermission != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
        }
        return flag;
    }

    /**
     * A null array is ignored rather than passed to the framework.
     */
    public static void requestPermission(Activity activity, String[] perms, int requestCode) {
        if (perms != null) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only checks and never requests; the result is true only when both camera and external
     * storage writing are granted.
     */
    public static boolean requestOpenCameraPermission(Activity activity) {
        boolean cameraGranted = isPermissionGranted(activity, Manifest.permission.CAMERA);
        boolean storageGranted = isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraGranted && storageGranted;
    }

    /**
     * Returns true when at least one of the five permissions (camera, storage, coarse location,
     * fine location, audio) is missing, and false only when all five are granted.
     */
    public static boolean isOpenTotalPermission(Activity activity) {
        boolean noCamera = !isPermissionGranted(activity, Manifest.permission.CAMERA);
        boolean noStorage = !isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean location = !isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean location_f = !isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean noRecord = !isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
        return noCamera || noStorage || location || location_f || noRecord;
    }

    /**
     * Builds one request holding just the missing permissions, so the user is not asked again for
     * ones already granted. For example, with only camera granted it asks for the other four; when
     * all five are granted nothing is requested.
     */
    public static void requestTotalPermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        if (!isPermissionGranted(activity, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        String[] perms = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            perms[i] = permissions.get(i);
        }
        // The combined request reuses storage code 10, so onRequestPermissionsResult gets the same
        // code as for requestExternalStoragePermission and has to read the permissions array to
        // tell the two apart.
        if (perms.length > 0) {
            ActivityCompat.requestPermissions(activity, perms, EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    /**
     * Follows the same pattern as the storage request: it returns true if the camera is already
     * granted, and otherwise starts the dialog with code 1 and returns false.
     */
    public static boolean requestCameraPermission(Activity activity) {
        boolean flag = true;
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
        }
        return flag;
    }

    /**
     * Checks RECORD_AUDIO and, when it is missing, requests it with code 4 and returns false.
     */
    public static boolean requestRecordPermission(Activity activity) {
        boolean flag = true;
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQ_CODE);
        }
        return flag;
    }

    public static boolean requestLocationPermission(Activity activity) {
        boolean flag = true;
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // The request fires only when both coarse and fine location are denied; holding either one
        // counts as granted and returns true.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED && fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQ_CODE);
        }
        return flag;
    }

    /**
     * Opens this app's details screen in system settings, where the user can change its
     * permissions. From Gingerbread on it uses the APPLICATION_DETAILS_SETTINGS action with a
     * package URI. At Froyo and below it names the settings InstalledAppDetails class and passes
     * the package name as an extra.
     */
    private static void getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    /**
     * Maps a FLAG constant to its permission name; any value outside 1 to 6, such as 0, yields an
     * empty string.
     */
    public static String getPermission(int requestFlag) {
        String permission = "";
        switch (requestFlag) {
            case FLAG_REQ_PERMISSION_CAMERA:
            case FLAG_REQ_SETTING_CAMERA:
                permission = Manifest.permission.CAMERA;
                break;
            case FLAG_REQ_PERMISSION_STORE:
            case FLAG_REQ_SETTING_STORE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case FLAG_REQ_PERMISSION_RECORD:
            case FLAG_REQ_SETTING_RECORD:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                break;
        }
        return permission;
    }
}
