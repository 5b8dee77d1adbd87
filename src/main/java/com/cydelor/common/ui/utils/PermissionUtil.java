/*
 * Checks and requests Android runtime permissions for camera, storage, audio recording and
 * location on behalf of an Activity. It also shows a notice dialog that either asks again for one
 * permission or opens the app's system settings page. Every request goes to
 * ActivityCompat.requestPermissions, so the answer reaches the calling Activity's
 * onRequestPermissionsResult under the request codes declared here. The FLAG_ constants choose the
 * dialog text and confirm action in showAskDialog, and getPermission maps the same flags to a
 * permission string. All methods are static and keep no state.
 */
package com.cydelor.common.ui.utils;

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
import android.widget.TextView;

import com.cydelor.common.dialog.NoticeDialog;
import com.cydelor.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName PermissionUtil
 * @Description 权限
 */
public class PermissionUtil {
    // request code
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    /**
     * These request codes come back to the Activity's permission result callback;
     * requestTotalPermission also sends its combined request under EXTERNAL_STORAGE_REQ_CODE (10).
     */
    public static final int LOCATION_REQ_CODE = 2;
    public static final int CAMERA_REQ_CODE = 1;
    public static final int RECORD_REQ_CODE = 4;

    public static final int CODE_REQ_PERMISSION = 1100;

    /**
     * Dialog types for showAskDialog and getPermission: 1 to 3 ask for the permission again, 4 to
     * 6 send the user to the app settings page.
     */
    public static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    public static final int FLAG_REQ_PERMISSION_STORE = 2;
    public static final int FLAG_REQ_PERMISSION_RECORD = 3;
    public static final int FLAG_REQ_SETTING_CAMERA = 4;
    public static final int FLAG_REQ_SETTING_STORE = 5;
    public static final int FLAG_REQ_SETTING_RECORD = 6;

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts a
     * request under EXTERNAL_STORAGE_REQ_CODE and returns false, so false means the answer will
     * arrive later in the result callback, not that the user refused.
     */
    public static boolean requestExternalStoragePermission(final Activity activity) {
        boolean isDenyPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {  // denied
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
            } else {
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
            }
        }
        return isDenyPermission;
    }

    /**
     * A null array is ignored; any other array, even an empty one, is passed to the system.
     */
    public static void requestPermission(Activity activity, String[] permission, int requestCode) {
        if (permission != null) {
            ActivityCompat.requestPermissions(activity, permission, requestCode);
        }
    }

    public static boolean isPermissionGranted(Activity activity, String permisstion) {
        return ContextCompat.checkSelfPermission(activity, permisstion) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only checks and never requests: true only when camera, storage and record audio are all
     * granted, and the && stops at the first one missing.
     */
    public static boolean requestOpenCameraPermission(Activity activity) {
        boolean isOpenAllPermission = isPermissionGranted(activity, Manifest.permission.CAMERA) && isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
        return isOpenAllPermission;
    }

    /**
     * True when at least one of the five permissions is still missing, and false only when all
     * five are granted; requestTotalPermission asks for exactly the missing ones.
     */
    public static boolean isOpenTotalPermission(Activity activity) {
        return !isPermissionGranted(activity, Manifest.permission.CAMERA) || !isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)|| !isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Collects the missing permissions in the order camera, storage, audio, coarse location, fine
     * location and asks for them in one system request. Example: if only audio and fine location
     * are missing, the array is [RECORD_AUDIO, ACCESS_FINE_LOCATION]; if none are missing, no
     * request is made.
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
        // Copies the list into the String[] that requestPermissions takes, keeping the order of
        // the list.
        String[] permissionArray = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            permissionArray[i] = permissions.get(i);
        }
        if (permissionArray != null && permissionArray.length > 0) {
            ActivityCompat.requestPermissions(activity, permissionArray, EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    /**
     * True when CAMERA is already granted; otherwise it requests it under CAMERA_REQ_CODE and
     * returns false until the callback answers.
     */
    public static boolean requestCameraPermission(Activity activity) {
        boolean isDenyPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {  // denied
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            } else {
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            }
        }
        return isDenyPermission;
    }

    /**
     * True when RECORD_AUDIO is already granted; otherwise it requests it under RECORD_REQ_CODE
     * and returns false.
     */
    public static boolean requestRecordPermission(Activity activity) {
        boolean isDenyPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {  // denied
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQ_CODE);
            } else {
                isDenyPermission = false;
                requestPermission(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQ_CODE);
            }
        }
        return isDenyPermission;
    }

    /**
     * Asks for both location permissions together only when neither is granted; if coarse or fine
     * is already granted it returns true without asking for the other.
     */
    public static boolean requestLocationPermission(Activity activity) {
        boolean isDenyPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isDenyPermission = false;
            requestPermission(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQ_CODE);
        }
        return isDenyPermission;
    }

    /**
     * Shows a dialog whose message and confirm action depend on type. For types 1 to 3 the confirm
     * button asks for that permission again, and isShowCancel false hides cancel. For types 4 to 6
     * the confirm label becomes the settings text and opens the app details screen, and cancel
     * stays visible whatever isShowCancel is. Any other type keeps the layout's default text, and
     * its confirm button only dismisses.
     */
    public static void showAskDialog(final Activity activity, final int type, final boolean isShowCancel) {
        Dialog dialog = null;
            dialog = NoticeDialog.showNormalAlterDialog(activity, null, null, null);
        // The back key and outside taps cannot close the dialog, so the user has to press confirm
        // or cancel.
        dialog.setCancelable(false);
        // These ids must exist in the layout that NoticeDialog inflates, or the setText and
        // listener calls below throw a NullPointerException.
        TextView mainTextView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == FLAG_REQ_PERMISSION_STORE) {
            mainTextView.setText(R.string.request_storage_show_tips);
            if (!isShowCancel) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == FLAG_REQ_PERMISSION_CAMERA) {
            mainTextView.setText(R.string.request_camera_show_tips);
            if (!isShowCancel) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == FLAG_REQ_PERMISSION_RECORD) {
            mainTextView.setText(R.string.request_record_show_tips);
            if (!isShowCancel) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == FLAG_REQ_SETTING_CAMERA) {
            mainTextView.setText(R.string.request_setting_camera_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        } else if (type == FLAG_REQ_SETTING_STORE) {
            mainTextView.setText(R.string.request_setting_storage_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        } else if (type == FLAG_REQ_SETTING_RECORD) {
            mainTextView.setText(R.string.request_setting_record_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        }

        // dialog is assigned twice, so it is not effectively final; the anonymous listeners need
        // this final copy.
        final Dialog finalDialog = dialog;
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == FLAG_REQ_PERMISSION_CAMERA) {
                    // camera privacy

                    requestCameraPermission(activity);
                } else if (type == FLAG_REQ_PERMISSION_STORE) {
                    // store privacy
                    requestExternalStoragePermission(activity);
                } else if (type == FLAG_REQ_PERMISSION_RECORD) {
                    // record
                    requestRecordPermission(activity);
                } else if (type == FLAG_REQ_SETTING_STORE || type == FLAG_REQ_SETTING_CAMERA||type == FLAG_REQ_SETTING_RECORD) {
                    // open setting
                    getAppDetailSettingIntent(activity);
                }
                // The dialog closes after the request or the settings launch, for every type.
                finalDialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // Cancel also finishes the calling Activity, so refusing leaves that screen.
                activity.finish();
            }
        });
        // An exception from show() is only logged, so the caller gets no sign that the dialog did
        // not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动应用的设置
     */
    private static void getAppDetailSettingIntent(Activity activity) {

        Intent localIntent = new Intent();
        // NEW_TASK starts the settings screen in its own task rather than on top of this
        // Activity's task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 (Gingerbread) and later use the application details action with a package: URI;
        // API 8 and earlier name the Settings component directly and pass the package as an extra.
        // Together the two branches cover every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(localIntent);
    }

    /**
     * The ask flag and the settings flag for the same permission map to the same string; a type
     * value not listed returns the initial empty string.
     */
    public static String getPermission(int type) {

        String requestPerm = "";
        switch (type) {
            case FLAG_REQ_PERMISSION_CAMERA:
            case FLAG_REQ_SETTING_CAMERA:
                requestPerm = Manifest.permission.CAMERA;
                break;
            case FLAG_REQ_PERMISSION_RECORD:
            case FLAG_REQ_SETTING_RECORD:
                requestPerm = Manifest.permission.RECORD_AUDIO;
                break;
            case FLAG_REQ_PERMISSION_STORE:
            case FLAG_REQ_SETTING_STORE:
                requestPerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        return requestPerm;
    }
}
