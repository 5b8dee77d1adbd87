/*
 * Lets the user pick a new profile head image, upload it, and hand control back to the caller.
 * Tapping the image view either asks for storage permission or routes to an external 1:1 crop
 * screen. onActivityResult turns the returned cache key into mFile and previews it with rounded
 * corners. onDoneClick acts only once mFile is set: it writes the path into a copy of the edited
 * UserInfo, sends it through UserProfileManager, and on success either chains to
 * GenderAndBirthdayEditActivity or finishes with RESULT_OK. The birthday screen's RESULT_OK is
 * passed on through onActivityResult, so the caller sees one result for the whole flow.
 */
package com.cydelor.challenge.userprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.push.im.emoji.ExpressionUtils;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.PermissionUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.editor.util.ImageUtil;
import com.cydelor.login.UserInfo;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadImageEditActivity extends BaseActivity {

    /**
     * Request code passed to PermissionUtil.requestPermission and matched in
     * onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 2;
    /**
     * Request code for the crop screen, whose result carries the cropped image key.
     */
    private final int REQUESTCODE_GALLERY_ADD = 1;
    /**
     * Request code for the birthday screen that is started after a successful upload.
     */
    private final int REQUESTCODE_BIRTHDAY_EDIT = 3;
    private ImageView mHeadImage;
    private TextView mDone;
    private View mBack;
    /**
     * Cropped image file set in onActivityResult; it is null until a crop succeeds, and
     * onDoneClick does nothing while it is null.
     */
    private File mFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.HeadImageEditActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_headimage_edit);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.inc_topbar);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The bar is 50dp tall. On Lollipop and later, unless VersionManager.isSelfie holds, the
        // status bar height is added, e.g. at density 3 that is 150px plus the status bar.
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = UIUtils.dp2px(this, 50);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        }
        relativeLayout.setLayoutParams(layoutParams);

        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.birthday_edit_title);

        TextView contentTitle = (TextView) findViewById(R.id.tv_content_title);
        if (UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
            contentTitle.setText(R.string.headimage_edit_content_title_illegal_pic);
        } else {
            // The code point lies above U+FFFF, so Character.toChars yields two chars, and these
            // are formatted into the title string.
            String emojiStr = new String(Character.toChars(0x1F601));
            contentTitle.setText(ExpressionUtils.unicodeToImage(this, contentTitle,
                    String.format(getString(R.string.headimage_edit_content_title), emojiStr)));
        }

        mHeadImage = (ImageView) findViewById(R.id.iv_headimage);
        // Keeps a 30dp margin on each side: on a 1080px wide screen at density 3 the image is 1080
        // - 180 = 900px tall.
        mHeadImage.getLayoutParams().height = UIUtils.getScreenWidth(getApplicationContext()) - UIUtils.dp2px(getApplicationContext(), 60);
        // Presses are handled by hand rather than by a click listener, so the background can show
        // a pressed state between down and up.
        mHeadImage.setOnTouchListener(new View.OnTouchListener() {
            long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and every action other than up and cancel return early and keep the pressed
                // background. Up and cancel fall through to the reset below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        mHeadImage.setBackgroundResource(R.drawable.shape_headimage_gray_bg_press);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // a short press counts as a click
                        if (System.currentTimeMillis() - downTime <= 250) {
                            // Without read access the permission dialog is shown instead.
                            // Otherwise the crop screen is asked for a square image no larger than
                            // 960x960, saved as jpg, and its result arrives in onActivityResult.
                            if (!PermissionUtil.isPermissionGranted(HeadImageEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showPermissionDialog();
                            } else {
                                Router.getInstance().build("guideline_fixed_crop_blur")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("aspectRatioX", 1)
                                        .putExtra("aspectRatioY", 1)
                                        .putExtra("maxWidth", 960)
                                        .putExtra("maxHeight", 960)
                                        .putExtra("compressFormat", "jpg")
                                        .exec(HeadImageEditActivity.this, REQUESTCODE_GALLERY_ADD);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        return true;
                }
                // Clearing downTime and restoring the normal background after each up or cancel
                // ends the pressed state.
                downTime = 0;
                mHeadImage.setBackgroundResource(R.drawable.shape_headimage_gray_bg_normal);
                return true;
            }
        });

        mDone = (TextView) findViewById(R.id.tv_done);
        mDone.setClickable(true);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick. Deny finishes the activity; allow
     * requests storage access, and the answer comes back in onRequestPermissionsResult.
     */
    private void showPermissionDialog() {
        Resources resources = getResources();
        DialogUtil.showNormalAlterDialog(this, resources.getString(R.string.sc_dialog_request_permission_title),
                resources.getString(R.string.sc_dialog_request_permission_storage),
                resources.getString(R.string.sc_dialog_request_permission_button_deny),
                resources.getString(R.string.sc_dialog_request_permission_button_allow),
                (dialog, id) -> HeadImageEditActivity.this.finish(),
                (dialog, id) -> PermissionUtil.requestPermission(HeadImageEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, EXTERNAL_STORAGE_REQ_CODE)
        ).setCancelable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE: {
                // An empty grantResults array counts as denied, so the screen finishes. On grant,
                // the same crop request as in the touch handler is sent after Router.init.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Router.init(getApplicationContext());
                    Router.getInstance().build("guideline_fixed_crop_blur")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("aspectRatioX", 1)
                            .putExtra("aspectRatioY", 1)
                            .putExtra("maxWidth", 960)
                            .putExtra("maxHeight", 960)
                            .putExtra("compressFormat", "jpg")
                            .exec(this, REQUESTCODE_GALLERY_ADD);
                } else {
                    finish();
                }

                break;
            }
        }
    }

    @Override
    protected void initData2() {

    }

    /**
     * Does nothing until a crop has set mFile. Done is made unclickable until the server answers,
     * so a second tap cannot start a second update.
     */
    public void onDoneClick(View view) {
        if (mFile != null) {
            mDone.setClickable(false);
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();
            // The new path is written into a clone of the edited user info. The history's own copy
            // is refreshed only after the server accepts it, in onUserInfoUpdateSuccess.
            UserInfo userInfo = UserProfileEditHistory.getInstance().getEditUserInfo().clone();
            List<String> cacheImages = userInfo.getHeadImageList();
            // The new image replaces the first entry of the list, e.g. [a, b] becomes [new, b].
            // With a null or empty list it is added as the only image.
            if (null != cacheImages && cacheImages.size() > 0) {
                cacheImages.remove(0);
                cacheImages.add(0, this.mFile.getAbsolutePath());
            } else {
                userInfo.addHeadImage(this.mFile.getAbsolutePath());
            }

            UserProfileManager.updateUserInfo(userInfo, new UserInfoEditServer.OnUserInfoServerListener() {
                @Override
                public void onUserInfoUpdateSuccess(UserInfo user) {
                    // Skips all work if the activity is already finishing, because the callback
                    // may arrive after the user has left.
                    if (!HeadImageEditActivity.this.isFinishing()) {
                        mDone.setClickable(true);
                        DialogUtil.close(loadingDialog);
                        UserManager.getInstance().updateMyAccount(user);
                        UserProfileEditHistory.getInstance().updateUserInfo();
                        UserProfileEditHistory.getInstance().setHeadImageIllegal(false);
                        // If birthdays are enabled and the stored birth time is not valid, the
                        // birthday screen is opened, and its result finishes this one in
                        // onActivityResult. Otherwise RESULT_OK is set now.
                        if (ConfigManager.hasBirthdayEnable(HeadImageEditActivity.this) && !UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
                            Intent intent = new Intent(HeadImageEditActivity.this, GenderAndBirthdayEditActivity.class);
                            startActivityForResult(intent, REQUESTCODE_BIRTHDAY_EDIT);
                        } else {
                            HeadImageEditActivity.this.setResult(Activity.RESULT_OK);
                            finishWithoutAnim();
                        }
                        // The completion event is sent on both branches, even before the birthday
                        // screen returns.
                        Map<String, String> attr = new HashMap<String, String>();
                        attr.put("complete_profile_type", "complete_profile_avatar");
                        SelfieRouterInterface.onEvent("event_id_complete_profile_end", attr);
                    }
                }

                @Override
                public void onUserInfoUpdateFailure(UserInfo user, UserInfoResponse error) {
                    if (!HeadImageEditActivity.this.isFinishing()) {
                        mDone.setClickable(true);
                        // A non-null user that comes back with the failure still updates the
                        // account.
                        if (null != user) {
                            UserManager.getInstance().updateMyAccount(user);
                        }
                        DialogUtil.close(loadingDialog);
                        // Confirm does nothing here, and Done was re-enabled above, so the user
                        // can tap it again. Cancel finishes the screen without setting a result.
                        DialogUtil.getMsgDialog(HeadImageEditActivity.this, getResources().getString(R.string.toast_network_error_and_retry),
                                null, null, new DialogUtil.OnDialogListener() {
                                    @Override
                                    public void onConfirmClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        HeadImageEditActivity.this.finish();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onCancel() {
                    DebugUtils.Assert(false);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A birthday result other than RESULT_OK leaves this screen open.
        if (requestCode == REQUESTCODE_BIRTHDAY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finishWithoutAnim();
            }
        } else if (requestCode == REQUESTCODE_GALLERY_ADD && resultCode == Activity.RESULT_OK && data != null) {
            // The crop screen returns a key rather than the image, and ImageUtil.getCacheFile maps
            // it to a file. An empty key leaves mFile unchanged, while a key with no file sets
            // mFile to null, so onDoneClick then does nothing.
            String bitmapKey = data.getStringExtra("crop_bitmap_key");
            if (!TextUtils.isEmpty(bitmapKey)) {
                mFile = ImageUtil.getCacheFile(getApplicationContext(), bitmapKey);
                if (mFile != null) {
                    mHeadImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(getApplicationContext()).load(mFile).apply(new RequestOptions().transform(new BitmapTransformation() {
                        @Override
                        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                            return circleCrop(pool, toTransform);
                        }

                        // Draws the source onto a pooled bitmap of the same size with rounded
                        // corners, using a clamped shader, rather than cutting a full circle.
                        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
                            if (source == null) return null;
                            // falls back to the source bitmap if drawing fails
                            Bitmap result = source;
                            try {
                                Bitmap target = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(target);

                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setAntiAlias(true);
                                BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                                paint.setShader(shader);

                                // The corner radius grows with area. A 960x960 image gives 921600
                                // / 40000 = 23.04px, while 100x100 gives 0.25, which is raised to
                                // the floor of 3px.
                                float r = source.getWidth() * source.getHeight() / 40000f;
                                if (r < 3) r = 3;
                                canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), r, r, paint);
                                canvas.save();
                                result = target;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        public void updateDiskCacheKey(MessageDigest messageDigest) {
                        }
                    })).into(mHeadImage);

                    // Changes Done's background once a cropped file has been found and its load
                    // started.
                    mDone.setBackgroundResource(R.drawable.ic_continue_press);
                }
            }
        }
        // super is called for every request code, not only the two handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.HeadImageEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.HeadImageEditActivity");
        super.onStart();
    }
}
