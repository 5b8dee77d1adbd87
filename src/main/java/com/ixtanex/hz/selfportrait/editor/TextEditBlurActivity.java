/*
 * Presents a text field over a blurred copy of the editor's original image and returns the edited
 * text to the caller. The starting text arrives in the extra_text_string extra, and Confirm sends
 * the field's content back under the same key with RESULT_OK, while Cancel only finishes. When
 * EditorHistory has no original image the screen finishes at once. A notice dialog can also ask
 * for storage permission or send the user to the app's system settings page.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.PermissionUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.editor.util.BitmapBlurTool;

public class TextEditBlurActivity extends BaseActivity {


    /**
     * Dialog types for showAskDialog: the first asks for storage permission, the second points the
     * user to the settings page.
     */
    private static final int FLAG_REQ_PERMISSION = 1;
    private static final int FLAG_REQ_SETTING = 2;

    private EditText mEditText;

    private boolean isResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records lifecycle timestamps for Firebase performance traces, as onStart and onResume
        // also do.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_edit_blur);

        Intent intent = getIntent();
        String text = intent.getStringExtra("extra_text_string");

        mEditText = (EditText) findViewById(R.id.edittext);
        if (!TextUtils.isEmpty(text)) {
            mEditText.setText(text);
            try{
                // Puts the cursor after the last character; any exception is ignored so a bad
                // selection cannot stop the screen from opening.
                mEditText.setSelection(text.length());
            }catch(Exception e){}
        }
        // Without an original image there is nothing to blur, so the activity closes before any
        // button is wired.
        if (EditorHistory.getInstance().original(false) == null) {
            this.finish();
        } else {
            Bitmap b = EditorHistory.getInstance().original(false);
            b = BitmapBlurTool.blur(getApplicationContext(), b);
            // If blurring returns null, the image view keeps whatever its layout set.
            if(b!= null){
                ((ImageView) findViewById(R.id.image)).setImageBitmap(b);
            }

            findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    TextEditBlurActivity.this.finish();
                }
            });

            findViewById(R.id.btn_crop_sure).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    TextEditBlurActivity.this.setResult(Activity.RESULT_OK, intent);
                    // Appending an empty string turns the Editable into a plain String.
                    intent.putExtra("extra_text_string", mEditText.getText() + "");
                    TextEditBlurActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onResume();
    }
    private void showAskDialog(final int type) {
       final Dialog dialog = NoticeDialog.showNormalAlterDialog(TextEditBlurActivity.this, null,null,null);
       // Not cancellable, so the user has to pick one of the dialog's buttons.
       dialog.setCancelable(false);
       TextView tip = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
       TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
       TextView cancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
       // The permission type shows only Confirm; the settings type also shows Cancel, which closes
       // the activity.
       if(type==FLAG_REQ_PERMISSION){
           tip.setText(R.string.request_storage_show_tips);
           cancel.setVisibility(View.GONE);
       }else if(type==FLAG_REQ_SETTING){
           tip.setText(R.string.request_setting_storage_permission);
           confirm.setText(getString(R.string.setting));
           cancel.setVisibility(View.VISIBLE);
       }
       confirm.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(type==FLAG_REQ_PERMISSION){
                   PermissionUtil.requestExternalStoragePermission(TextEditBlurActivity.this);
               }else if(type==FLAG_REQ_SETTING){
                   // Opens the system page and sets isResume before the dialog is dismissed.
                   getAppDetailSettingIntent(TextEditBlurActivity.this);
                   isResume=true;
               }
               dialog.dismiss();
           }
       });
       cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
               TextEditBlurActivity.this.finish();

           }
       });
   }

    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // The NEW_TASK flag lets the settings screen start in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public app-details action is used with a package URI; older releases open
        // the settings component directly and pass the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        startActivity(localIntent);
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity");
        super.onStart();
    }
}
