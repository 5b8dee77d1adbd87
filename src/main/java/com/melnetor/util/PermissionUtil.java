/*
 * Wraps Android runtime permission checks and requests for the camera, storage, microphone and
 * location permissions, and adds a notice dialog that explains a missing permission. Each request
 * method checks the permission first and asks the system only when it is missing; it returns true
 * when the permission is already granted. The system's answer reaches the activity's
 * permission-result callback later, carrying the request code used here. showAskDialog links the
 * FLAG_ constants to these request methods or to the app's settings page, and getPermission maps
 * the same flags back to the permission they concern.
 */
package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melnetor.common.R;
import com.melnetor.selfie.dialog.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Request codes passed to the system with each request; the activity's result callback
     * receives the same value and must compare against these. Storage requests and
     * requestTotalPermission both use EXTERNAL_STORAGE_REQ_CODE (10).
     */
    public static final int CAMERA_REQ_CODE = 0x1;
    public static final int LOCATION_REQ_CODE = 0x2;
    public static final int RECORD_REQ_CODE = 0x4;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 0xa;

    public static final int CODE_REQ_PERMISSION = 1100;

    /**
     * Flags that tell showAskDialog which text to show and what its confirm button does; these
     * PERMISSION flags make confirm ask again inside the app.
     */
    public static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    public static final int FLAG_REQ_PERMISSION_STORE = 2;
    public static final int FLAG_REQ_PERMISSION_RECORD = 3;

    /**
     * The SETTING flags make confirm open the app's details page in system settings instead of
     * asking inside the app.
     */
    public static final int FLAG_REQ_SETTING_CAMERA = 4;
    public static final int FLAG_REQ_SETTING_STORE = 5;
    public static final int FLAG_REQ_SETTING_RECORD = 6;

    /**
     * Returns true at once when write-storage access is granted; otherwise it sends an
     * asynchronous request with EXTERNAL_STORAGE_REQ_CODE and returns false, so false means a
     * request is pending, not that access was denied. The rationale check does not change the
     * flow: the request is sent whether it returns true or false.
     */
    public static boolean requestExternalStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQ_CODE);
            return false;
        }
        return true;
    }

    /**
     * Passes the caller's permissions and code through unchanged; a null array makes this a no-op,
     * while an empty array is still passed on.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    //Is permission granted
    public static boolean isPermissionGranted(Activity activity, String permission){
        // True only when the permission is currently granted; any other result from
        // checkSelfPermission counts as not granted.
        if (ContextCompat.checkSelfPermission(activity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }

    /**
     * Sends no request despite its name: it only reports whether camera and write-storage are both
     * granted.
     */
    public static boolean requestOpenCameraPermission(Activity activity) {
        if(isPermissionGranted(activity, Manifest.permission.CAMERA) && isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one of the five permissions (camera, storage, coarse and fine
     * location, audio) is still missing, and false only when all five are granted.
     */
    public static boolean isOpenTotalPermission(Activity activity) {
        if(!isPermissionGranted(activity, Manifest.permission.CAMERA) ||
                !isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        return false;
    }

    /**
     * Collects only the missing permissions among the same five and asks for them in one system
     * dialog. Example: if only camera and audio are missing, the array is {CAMERA, RECORD_AUDIO}.
     * The result arrives with EXTERNAL_STORAGE_REQ_CODE, the same code a storage-only request
     * uses.
     */
    public static void requestTotalPermission(Activity activity) {
        List<String> permissionList = new ArrayList<String>();
        if(!isPermissionGranted(activity, Manifest.permission.CAMERA)) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if(!isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(!isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if(!isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(!isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Copies the list into the array form that requestPermissions takes.
        String[] permissions = new String[permissionList.size()];
        for(int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i);
        }
        // The array is never null here; the length test keeps the system from being called when
        // nothing is missing.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    /**
     * Follows the same check-then-request pattern as the storage method, for the camera with
     * CAMERA_REQ_CODE (1); false means a request was just sent.
     */
    public static boolean requestCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQ_CODE);
            return false;
        }
        return true;
    }

    /**
     * Follows the same pattern for audio recording, with RECORD_REQ_CODE (4).
     */
    public static boolean requestRecordPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_REQ_CODE);
            return false;
        }
        return true;
    }

    /**
     * Requests coarse and fine location together only when neither is granted; if either one is
     * granted it returns true without asking, so a caller that needs fine location must check it
     * separately.
     */
    public static boolean requestLocationPermission(Activity activity) {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_REQ_CODE);
            return false;
        }
        return true;
    }

    /**
     * Shows a notice whose text and buttons depend on type, which should be one of the FLAG_
     * constants. isFinish matters only for the PERMISSION flags: when it is false the cancel
     * button is hidden, leaving confirm as the only way out. With an unlisted type the text stays
     * as NoticeDialog set it, and confirm only dismisses the dialog.
     */
    public static void showAskDialog(final Activity activity, final int type, boolean isFinish) {
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(activity, null, null, null);
        // A non-cancelable dialog ignores back presses and outside taps, so the user must press
        // one of the buttons handled below.
        dialog.setCancelable(false);
        // These ids must exist in the layout NoticeDialog inflates; the views are cast to TextView
        // and used without null checks.
        TextView content = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);

        if(type == FLAG_REQ_PERMISSION_STORE) {
            content.setText(R.string.request_storage_show_tips);
            if(!isFinish) {
                cancel.setVisibility(View.GONE);
            }

        } else if(type == FLAG_REQ_PERMISSION_CAMERA) {
            content.setText(R.string.request_camera_show_tips);
            if(!isFinish) {
                cancel.setVisibility(View.GONE);
            }

        } else if(type == FLAG_REQ_PERMISSION_RECORD) {
            content.setText(R.string.request_record_show_tips);
            if(!isFinish) {
                cancel.setVisibility(View.GONE);
            }

        } else if(type == FLAG_REQ_SETTING_CAMERA) {
            // The setting types keep the cancel button whatever isFinish is, and relabel confirm
            // so that it leads to settings.
            content.setText(R.string.request_setting_camera_permission);
            confirm.setText(activity.getString(R.string.setting));

        } else if(type == FLAG_REQ_SETTING_STORE) {
            content.setText(R.string.request_setting_storage_permission);
            confirm.setText(activity.getString(R.string.setting));

        } else if(type == FLAG_REQ_SETTING_RECORD) {
            content.setText(R.string.request_setting_record_permission);
            confirm.setText(activity.getString(R.string.setting));
        }

        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm either asks again through the matching request method, whose result goes
                // to the activity's callback, or opens the settings page; in both cases the dialog
                // is dismissed afterwards.
                if(type == FLAG_REQ_PERMISSION_CAMERA) {
                    PermissionUtil.requestCameraPermission(activity);
                } else if(type == FLAG_REQ_PERMISSION_STORE) {
                    PermissionUtil.requestExternalStoragePermission(activity);

                } else if(type == FLAG_REQ_PERMISSION_RECORD) {
                    PermissionUtil.requestRecordPermission(activity);

                } else if(type == FLAG_REQ_SETTING_STORE || type == FLAG_REQ_SETTING_CAMERA || type == FLAG_REQ_SETTING_RECORD) {
                    getAppDetailSettingIntent(activity);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // For camera and storage types, cancel also closes the calling activity; for the
                // two record types only the dialog closes, so the screen stays open without
                // microphone access.
                if(type != FLAG_REQ_PERMISSION_RECORD && type != FLAG_REQ_SETTING_RECORD) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Opens this app's page in system settings as a new task. The two version branches cover every
     * API level, because Gingerbread directly follows Froyo, so the intent always has an action
     * before it is started.
     */
    private static void getAppDetailSettingIntent(Activity activity){
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package-scheme URI carrying this app's package name selects which app's details
            // page is shown.
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            // Before Gingerbread the details-settings action did not exist, so the settings
            // component is named directly and the package name goes in an extra.
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(localIntent);
    }

    /**
     * Maps a FLAG_ value to the permission it concerns, treating the PERMISSION and SETTING flag
     * of the same kind alike: 1 or 4 give CAMERA, 2 or 5 give write-storage, and 3 or 6 give
     * audio. Any other flag returns the empty initial value.
     */
    public static String getPermission(int flag) {
        String permission = "";
        switch (flag) {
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

        }

        return permission;
    }
}
