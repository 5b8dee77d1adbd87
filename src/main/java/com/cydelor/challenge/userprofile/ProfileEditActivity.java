/*
 * Lets the signed-in user edit their profile: cover photos, name, gender, birthday, about-me text,
 * work, school, interests and hobby tags. The activity keeps the value returned by clone() on the
 * UserManager account in mUserInfo. Text watchers, dialog callbacks and onActivityResult write
 * into that object, and the refresh methods redraw each section from it. Adding or replacing a
 * photo first checks storage permission, then opens a crop screen for a result, and work and hobby
 * edits also come back through onActivityResult by request code. Saving checks the network and the
 * name, then sends another clone to UserProfileManager.updateUserInfo, and mOnServerUpdate blocks
 * repeat submits until a callback arrives.
 */
package com.cydelor.challenge.userprofile;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.ReportManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.userprofile.view.HobbiesContainerLayout;
import com.cydelor.challenge.userprofile.view.InterestsLayout;
import com.cydelor.challenge.userprofile.view.ProfileScrollView;
import com.cydelor.challenge.userprofile.view.UserPhotoEditView;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.PermissionUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.challenge.widget.pickerview.builder.TimePickerBuilder;
import com.cydelor.challenge.widget.pickerview.listener.CustomListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.pickerview.view.TimePickerView;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.editor.util.ImageUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.model.Hobbies;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Routed by path. The activity is itself the listener for view clicks, photo-slot taps, and the
 * edit and gender dialog callbacks from DialogUtil.
 */
@Activity(path = "challenge/profile/edit")
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener,
    UserPhotoEditView.OnItemClickListener, DialogUtil.OnEditCallback,
    DialogUtil.OnGenderEditCallback {
    /**
     * Intent extra that starts the first-edit flow, but only while the "first_profile_edit"
     * feature flag is still unused.
     */
    public static final String KEY_NEED_FIRST_EDIT_LOADING = "need_first_edit_loading";
    /**
     * Intent extra that makes onCreate open the picker for slot 0 at once; cancelling that crop
     * then closes the page.
     */
    public static final String KEY_ADD_FIRST_COVER = "add_first_cover";
    /**
     * Request codes that showPermissionDialog passes on, so onRequestPermissionsResult can retry
     * either adding (10) or replacing (11) a photo.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE_ADD = 10;
    public static final int EXTERNAL_STORAGE_REQ_CODE_EDIT = 11;
    private UserPhotoEditView mUserPhotoEditView;

    private EditText mEditName;
    private View mNameIllegalMsgView;
    private TextView mTvGender;
    private TextView mTvBirthTime;

    private EditText mEditAboutMe;
    private TextView mTvAboutMeLength;

    private TextView mTvWork;

    private EditText mEditEducation;

    /**
     * Working copy that every edit lands in; UserManager's account changes only through
     * updateMyAccount after a server reply.
     */
    private UserInfo mUserInfo;
    private ProfileScrollView mScrollView;

    private TimePickerView mPvTime;

    /**
     * Photo slot last tapped. The replace result, delete and illegal-picture report all act on
     * this index, so onItemClicked must set it before any of them run.
     */
    private int mSelectHeadImage = 0;
    /**
     * Request codes that onActivityResult branches on. REQUEST_CODE_EDUCATION_EDIT carries the
     * work picker's result, not the school field.
     */
    private final int REQUESTCODE_GALLERY_ADD = 1;
    private final int REQUESTCODE_GALLERY_EXCHANGE = 2;
    private final int REQUESTCODE_INTEREST_EDIT = 0x3;
    private final int REQUESTCODE_HOBBIES_EDIT = 0x4;
    private final int REQUEST_CODE_EDUCATION_EDIT = 0x5;

    private InterestsLayout mInterestsLayout;

    private TextView mTvHobbiesTitle;
    private HobbiesContainerLayout mHobbiesLayout;
    /**
     * Hobbies loaded from the server. A click at layout index i opens mHobbiesList.get(i), so the
     * list and the layout must stay in the same order.
     */
    private List<Hobbies> mHobbiesList;

    private boolean mFirstEdit = false; // 是否是首次编辑
    /**
     * Set just before updateUserInfo and reset in each callback that runs while the page is not
     * finishing. While it is true, further save attempts only log an event.
     */
    private boolean mOnServerUpdate = false; // 正在向服务器提交

    /**
     * Cleared once a photo is added, so a later cancelled crop no longer closes the page.
     */
    private boolean mAddFirstCover = false; // 新用户引导添加封面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.ProfileEditActivity");
        super.onCreate(savedInstanceState);
        // First edit needs both an unused "first_profile_edit" flag and the intent extra set to
        // true. The flag is then marked used, so this check does not start the flow again.
        mFirstEdit = !ConfigManager.isFeatureUsed(getApplicationContext(),
            "first_profile_edit") && getIntent()
            .getBooleanExtra(KEY_NEED_FIRST_EDIT_LOADING, false);
        if (mFirstEdit) {
            // This call and onItemClicked below both read mUserInfo, so it must already be set by
            // the time super.onCreate returns.
            onFirstEditLoading(1);
            ConfigManager.setFeatureUsed(getApplicationContext(),
                "first_profile_edit");
        }
        mAddFirstCover = getIntent().getBooleanExtra(KEY_ADD_FIRST_COVER, false);
        if (mAddFirstCover) {
            onItemClicked(0);
        }
        mHobbiesList = new ArrayList<>();
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_profile_edit);

    }

    /**
     * An empty name clears the field and leaves the warning's visibility unchanged. Otherwise the
     * warning follows DialogUtil.checkName.
     */
    private void refreshName() {
        if (TextUtils.isEmpty(mUserInfo.userName)) {
            mEditName.setText(null);
        } else {
            mEditName.setText(String.format("%s", mUserInfo.userName));
            if (DialogUtil.checkName(mUserInfo.userName)) {
                mNameIllegalMsgView.setVisibility(View.GONE);
            } else {
                mNameIllegalMsgView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only gender codes 1 and 2 are shown; any other value leaves the field blank.
     */
    private void refreshGender() {
        if (mUserInfo.gender != 1 && mUserInfo.gender != 2) {
            mTvGender.setText(null);
        } else {
            mTvGender.setText(mUserInfo.getGender());
        }
    }

    private void refreshBirthTime() {
        // Long.MIN_VALUE marks an unset birthday, which shows a prompt string instead of a date.
        if (mUserInfo.birthTime == Long.MIN_VALUE) {
            mTvBirthTime.setText(R.string.profile_edit_add_birthday);
        } else {
            // Formats as two-digit month, two-digit day and four-digit year in the device's
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String text = simpleDateFormat.format(mUserInfo.birthTime);
            mTvBirthTime.setText(String.format("%s", text));
        }
    }

    private void refreshDescription() {
        // Whitespace-only text counts as empty: the field is cleared and the counter is reset to
        // the full 150.
        if (!TextUtils.isEmpty(mUserInfo.description) && !TextUtils
            .isEmpty(mUserInfo.description.trim())) {
            mEditAboutMe.setText(mUserInfo.description);
            // The counter shows how many of 150 characters are left, clamped at zero. A
            // 160-character text gives 150 - 160 = -10, which shows as 0.
            int left = 150 - mUserInfo.description.length();
            if (left < 0) {
                left = 0;
            }
            mTvAboutMeLength.setText("" + left);
        } else {
            mEditAboutMe.setText(null);
            mTvAboutMeLength.setText("150");
        }
    }

    @Override
    protected void initView() {
        // The title bar is 50dp tall. The status bar height is added when VersionManager.isSelfie
        // is false and the device runs Lollipop or later.
        RelativeLayout rlTitleBar = findViewById(R.id.rl_title_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTitleBar
            .getLayoutParams();
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            params.height = UIUtils.dp2px(this, 50);
        }
        rlTitleBar.setLayoutParams(params);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);

        mScrollView = findViewById(R.id.sv_scroll);
        mUserPhotoEditView = findViewById(R.id.upev_user_photo_edit);
        // The photo grid's height is set to the full screen width.
        mUserPhotoEditView.getLayoutParams().height = UIUtils
            .getScreenWidth(getApplicationContext());
        mUserPhotoEditView.setOnItemClickListener(this);

        mEditName = findViewById(R.id.et_name);
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole text into mUserInfo.userName and rechecks it. The
                // warning therefore tracks the field live, and save reads the latest value.
                mUserInfo.userName = mEditName.getText().toString();
                if (DialogUtil.checkName(mUserInfo.userName)) {
                    mNameIllegalMsgView.setVisibility(View.GONE);
                } else {
                    mNameIllegalMsgView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Looked up after the watcher is attached. The watcher and refreshName both use this view,
        // and neither runs in initView before this line.
        mNameIllegalMsgView = findViewById(R.id.tv_name_illegal_msg);

        mTvGender = findViewById(R.id.tv_gender);
        mTvGender.setOnClickListener(this);

        mTvBirthTime = findViewById(R.id.tv_birthday);
        mTvBirthTime.setOnClickListener(this);

        mEditAboutMe = findViewById(R.id.et_about_me);
        mEditAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 150-character counter as refreshDescription, recomputed on each change.
                mUserInfo.description = mEditAboutMe.getText().toString();
                int left = 150 - mUserInfo.description.length();
                if (left < 0) {
                    left = 0;
                }
                mTvAboutMeLength.setText("" + left);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTvAboutMeLength = findViewById(R.id.tv_about_me_text_length);

        mTvWork = findViewById(R.id.tv_work);
        mTvWork.setOnClickListener(this);

        mEditEducation = findViewById(R.id.et_education);
        mEditEducation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first education entry is edited. Non-empty text creates element 0 or
                // replaces it with a new entry holding just the school name. Empty text removes
                // element 0, so a list of two schools shrinks to one.
                String strEducation = mEditEducation.getText().toString();
                if (!TextUtils.isEmpty(strEducation)) {
                    UserInfo.Education education = new UserInfo.Education();
                    education.school = strEducation;
                    if (ArrayUtils.isEmpty(mUserInfo.educations)) {
                        mUserInfo.educations = new ArrayList<>();
                        mUserInfo.educations.add(0, education);
                    } else {
                        mUserInfo.educations.set(0, education);
                    }
                } else {
                    if (!ArrayUtils.isEmpty(mUserInfo.educations)) {
                        mUserInfo.educations.remove(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInterestsLayout = findViewById(R.id.il_interest_layout);

        mTvHobbiesTitle = findViewById(R.id.tv_profile_edit_hobbies_tip);
        mHobbiesLayout = findViewById(R.id.view_profile_hobbies_layout);
        mHobbiesLayout.setOnHobbyClickListener(new HobbiesContainerLayout.OnHobbyClickListener() {
            @Override
            public void onHobbyClick(View view, int index) {
                // The index reported by the layout is used directly as a position in mHobbiesList.
                jump2HobbiesEditPage(mHobbiesList.get(index));
            }
        });
        // initUserInfo finishes the page when there is no account. Returning here skips the
        // refresh calls, which would read a null mUserInfo.
        initUserInfo();
        if (mUserInfo == null) {
            return;
        }
        refreshCoverPhotos();
        refreshName();
        refreshGender();
        refreshBirthTime();
        refreshDescription();
        refreshWork();
        refreshEducation();
        refreshInterest();
        // Hobbies load asynchronously behind a loading dialog.
        getAllHobbies();
    }

    /**
     * Fetches the user's hobby tags by uid and token. On success the title and layout become
     * visible and the results are appended to mHobbiesList; on failure both are hidden.
     */
    private void getAllHobbies() {
        final Dialog dialog = DialogUtil.getLoadingDialog(ProfileEditActivity.this);
        dialog.show();
        UserProfileManager.getUserHobbies(mUserInfo.uid, mUserInfo.token,
            new UserProfileManager.OnHobbiesCallback() {
                @Override
                public void onSucceed(List<Hobbies> hobbiesList) {
                    // If the page is already finishing when this success callback arrives, the
                    // results are dropped.
                    if (!isFinishing()) {
                        try {
                            // A dismiss that throws IllegalArgumentException is swallowed, so the
                            // hobbies still get shown.
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        }
                        mTvHobbiesTitle.setVisibility(View.VISIBLE);
                        mHobbiesLayout.setVisibility(View.VISIBLE);
                        mHobbiesList.addAll(hobbiesList);
                        mHobbiesLayout.setDividerHeight(0.5f);
                        mHobbiesLayout.setHideInvalidTag(false);
                        mHobbiesLayout.setEditable(true);
                        mHobbiesLayout.setReverse(false);
                        // The layout is set up as editable, not reversed, with invalid tags shown,
                        // and then drawn from the shared list.
                        mHobbiesLayout.updateHobbies(mHobbiesList);
                    }
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    mTvHobbiesTitle.setVisibility(View.GONE);
                    mHobbiesLayout.setVisibility(View.GONE);
                }
            });
    }

    /**
     * The interest tags and their title are hidden when there are no likes. Otherwise the tags are
     * drawn along with the parallel likeTagStatus list.
     */
    private void refreshInterest() {
        if (ArrayUtils.isEmpty(mUserInfo.likes)) {
            mInterestsLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_profile_interest_title).setVisibility(View.GONE);
        } else {
            mInterestsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_profile_interest_title).setVisibility(View.VISIBLE);
            mInterestsLayout.setTextList(mUserInfo.likes, mUserInfo.likeTagStatus);
        }
    }

    private void refreshEducation() {
        // Only the school of the first education entry is shown; an empty or null list blanks the
        // field.
        if (ArrayUtils.isEmpty(mUserInfo.educations)) {
            mEditEducation.setText(null);
        } else {
            mEditEducation.setText(mUserInfo.educations.get(0).school);
        }
    }

    private void refreshWork() {
        // Only the employer of the first work entry is shown; an empty or null list blanks the
        // field.
        if (ArrayUtils.isEmpty(mUserInfo.works)) {
            mTvWork.setText(null);
        } else {
            mTvWork.setText(mUserInfo.works.get(0).employer);
        }
    }

    @Override
    protected void initData2() {

    }

    /**
     * Builds the input for EditAndListSelectorActivity. The current employer becomes the selected
     * tag, and the candidates are parsed from the JSON string resource work_list. Each candidate
     * is marked selected when it equals that tag under BaseTagItem.equals.
     */
    public void openWorkEditPage() {
        EditAndListSelectorActivity.ActivityBundleInfo bundleInfo = new EditAndListSelectorActivity.ActivityBundleInfo();
        if (!ArrayUtils.isEmpty(mUserInfo.works) && mUserInfo.works.get(0) != null
            && !StringUtils.isEmpty(mUserInfo.works.get(0).employer)) {
            bundleInfo.selectedTag = new BaseTagItem();
            bundleInfo.selectedTag.name = mUserInfo.works.get(0).employer;
            bundleInfo.selectedTag.isSelected = true;
        } else {
            bundleInfo.selectedTag = null;
        }
        List<String> workList = JsonUtils
            .parseList(UIUtils.getString(this, R.string.work_list), String.class);
        // If the resource parses to an empty list, dataList stays unset.
        if (!ArrayUtils.isEmpty(workList)) {
            bundleInfo.dataList = new ArrayList<>();
            for (String item : workList) {
                BaseTagItem baseTagItem = new BaseTagItem();
                baseTagItem.name = item;
                baseTagItem.isSelected = baseTagItem.equals(bundleInfo.selectedTag);
                bundleInfo.dataList.add(baseTagItem);
            }
        }
        bundleInfo.tagName = UIUtils.getString(this, R.string.hint_add_work);
        // The result returns under REQUEST_CODE_EDUCATION_EDIT, and onActivityResult handles it as
        // a work selection.
        ActivityManager
            .startActivityForResult(this, EditAndListSelectorActivity.class, bundleInfo,
                REQUEST_CODE_EDUCATION_EDIT);
    }

    /**
     * Edits go to the object returned by clone(), not to the account object from getMyAccount.
     * Without an account the page finishes and mUserInfo stays null.
     */
    private void initUserInfo() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo != null) {
            mUserInfo = mUserInfo.clone();
        } else {
            finish();
        }
    }

    private void refreshCoverPhotos() {
        // Six photo slots. A slot with a URL is drawn and flagged when its index is in
        // illegalHeadImgIdx; a slot without one is cleared.
        for (int i = 0; i < 6; i++) {
            String url = mUserInfo.getHeadImageUrl(i);
            if (!TextUtils.isEmpty(url)) {
                UserPhotoEditView.UserPhotoEditItemView itemView = mUserPhotoEditView.getItem(i);
                if (itemView != null) {
                    itemView.setBitmap(url, mUserInfo.illegalHeadImgIdx != null &&
                        mUserInfo.illegalHeadImgIdx.contains(i));

                }
            } else {
                mUserPhotoEditView.getItem(i).setBitmap(null, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The crop screen returns a cache key, and ImageUtil resolves it to the cropped file.
            // The file's absolute path is what gets stored as a head image.
            String key = data.getStringExtra("crop_bitmap_key");
            if (!TextUtils.isEmpty(key)) {
                Context context = getApplicationContext();
                File file = ImageUtil.getCacheFile(context, key);
                if (file != null) {
                    switch (requestCode) {
                        case REQUESTCODE_GALLERY_ADD:
                            // Appended with addHeadImage, and mAddFirstCover is cleared so a later
                            // cancelled crop does not close the page.
                            mUserInfo.addHeadImage(file.getAbsolutePath());
                            refreshCoverPhotos();
                            mAddFirstCover = false;
                            break;
                        case REQUESTCODE_GALLERY_EXCHANGE:
                            // 如果在编辑的项，则进入替换操作
                            if (mSelectHeadImage < mUserInfo.getHeadImageList().size()) {
                                mUserInfo.getHeadImageList()
                                    .set(mSelectHeadImage, file.getAbsolutePath());
                                if (mUserInfo.illegalHeadImgIdx != null) {
                                    mUserInfo.illegalHeadImgIdx
                                        .remove(Integer.valueOf(mSelectHeadImage));
                                }
                                refreshCoverPhotos();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // 用户直接关闭裁剪页面，则直接关闭此页面（注册引导页面进入，添加封面页面）
        if (requestCode == REQUESTCODE_GALLERY_ADD &&
            resultCode == RESULT_CANCELED && (mAddFirstCover || mFirstEdit)) {
            finish();
        }
        if (requestCode == REQUESTCODE_GALLERY_EXCHANGE) {
            onFirstEditLoading(2);
        }

        if (requestCode == REQUESTCODE_INTEREST_EDIT && resultCode == RESULT_OK) {
            // Both lists are replaced from the interest editor's result extras.
            mUserInfo.likes = data.getStringArrayListExtra("interest_list");
            mUserInfo.likeTagStatus = data.getIntegerArrayListExtra("interest_status_list");
            refreshInterest();
        }

        if (requestCode == REQUESTCODE_HOBBIES_EDIT && resultCode == RESULT_OK && data != null) {
            Hobbies hobbies = data.getParcelableExtra("hobbies");
            if (hobbies != null) {
                // Every entry whose id equals the returned hobby's id is replaced and the layout
                // redrawn. The list is then set as mUserInfo.mHobbies, so the change goes out with
                // the next save.
                for (int index = 0; index < mHobbiesList.size(); index++) {
                    if (mHobbiesList.get(index).id == hobbies.id) {
                        mHobbiesList.set(index, hobbies);
                        mHobbiesLayout.updateHobbies(mHobbiesList);
                        mUserInfo.mHobbies = mHobbiesList;
                    }
                }
            }
        }
        if (requestCode == REQUEST_CODE_EDUCATION_EDIT && resultCode == RESULT_OK
            && null != data) {
            // Same rule as the education watcher. A named tag creates works[0] or replaces it; a
            // null tag or empty name removes works[0].
            BaseTagItem tagItem = (BaseTagItem) data.getSerializableExtra("RESULT");
            if (tagItem != null && !TextUtils.isEmpty(tagItem.name)) {
                UserInfo.Work work = new UserInfo.Work();
                work.employer = tagItem.name;
                if (ArrayUtils.isEmpty(mUserInfo.works)) {
                    mUserInfo.works = new ArrayList<>();
                    mUserInfo.works.add(0, work);
                } else {
                    mUserInfo.works.set(0, work);
                }
            } else {
                if (!ArrayUtils.isEmpty(mUserInfo.works)) {
                    mUserInfo.works.remove(0);
                }
            }
            refreshWork();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClicked(int index) {
        // Stored first, because the add, replace, delete and report paths read it later.
        mSelectHeadImage = index;
        // An empty slot goes straight to adding a photo.
        if (TextUtils.isEmpty(mUserInfo.getHeadImageUrl(index))) {
            onHeadImageAdd();
        } else {
            // If slot 0 is the only photo (slot 1 is empty) and it is not flagged, the replace
            // flow opens with no dialog; if it is flagged, the dialog gets false and true. Any
            // other filled slot gets the dialog with true, and the second flag tells whether that
            // slot is flagged.
            if (index == 0 && TextUtils.isEmpty(mUserInfo.getHeadImageUrl(1))) {
                if (mUserInfo.illegalHeadImgIdx != null && mUserInfo.illegalHeadImgIdx
                    .contains(index)) {
                    DialogUtil.showHeadImageEditDialog(this, false, true, this);
                } else {
                    onHeadImageEdit();
                }
            } else {
                DialogUtil.showHeadImageEditDialog(this, true,
                    mUserInfo.illegalHeadImgIdx != null && mUserInfo.illegalHeadImgIdx
                        .contains(index), this);
            }
        }
        // The text fields lose focus after any photo tap.
        clearFocus();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It goes through the save path, and the page closes only from a
        // save callback or a dialog button.
        mEditName.clearFocus();
        onSaveClick();
    }

    private void onSaveClick() {
        // Offline: the dialog's confirm handler is empty, so the user stays on the page. Cancel
        // logs a failure event and closes without saving.
        if (!NetUtils.isConnected(getApplicationContext())) {
            DialogUtil.getMsgDialog(ProfileEditActivity.this,
                getResources().getString(R.string.toast_network_error_and_retry),
                getResources().getString(R.string.sc_button_swipe_page_retry),
                null, new DialogUtil.OnDialogListener() {
                    @Override
                    public void onConfirmClick() {
                    }

                    @Override
                    public void onCancelClick() {
                        SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
                        finish();
                    }
                }).show();
        } else {
            // While a save is in flight, further presses only log a failure event.
            if (!mOnServerUpdate) {
                // An invalid name gets focus and asks for the soft keyboard, and nothing is sent.
                if (!DialogUtil.checkName(mUserInfo.userName)) {
                    mEditName.setFocusable(true);
                    mEditName.setFocusableInTouchMode(true);
                    mEditName.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    // The flag is set before the request, so a second tap or back press during the
                    // upload cannot send again.
                    mOnServerUpdate = true;
                    final Dialog dialog = DialogUtil.getLoadingDialog(ProfileEditActivity.this);
                    dialog.show();
                    // The server call gets another clone() of the working copy, not mUserInfo
                    // itself.
                    UserProfileManager.updateUserInfo(mUserInfo.clone(),
                        new UserInfoEditServer.OnUserInfoServerListener() {
                            @Override
                            public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                                if (!isFinishing()) {
                                    SelfieRouterInterface.onEvent("social_profilepage_back_with_success");
                                    mOnServerUpdate = false;
                                    // The server's returned UserInfo becomes the account, and
                                    // RESULT_OK tells the caller the profile was saved.
                                    UserManager.getInstance().updateMyAccount(userInfo);
                                    DialogUtil.close(dialog);
                                    setResult(RESULT_OK);
                                    finish();
                                    LogUtils.v("UserInfo", "RESULT_OK");
                                }
                            }

                            @Override
                            public void onUserInfoUpdateFailure(UserInfo userInfo,
                                UserInfoResponse userInfoResponse) {
                                if (!isFinishing()) {
                                    mOnServerUpdate = false;
                                    // On failure, a returned UserInfo still replaces the account.
                                    if (userInfo != null) {
                                        UserManager.getInstance().updateMyAccount(userInfo);
                                    }
                                    DialogUtil.close(dialog);
                                    // Response code 1001 with a payload opens the age-error flow,
                                    // passing d.systime times 1000L in long arithmetic. Any other
                                    // failure shows a retry dialog whose cancel closes the page.
                                    if (userInfoResponse != null && userInfoResponse.c == 1001 && null != userInfoResponse.d) {
                                        showAgeErrorDialog(userInfoResponse.d.systime * 1000L);
                                    } else {
                                        DialogUtil
                                            .getMsgDialog(ProfileEditActivity.this,
                                                getResources().getString(
                                                    R.string.toast_network_error_and_retry),
                                                null, null, new DialogUtil.OnDialogListener() {
                                                    @Override
                                                    public void onConfirmClick() {

                                                    }

                                                    @Override
                                                    public void onCancelClick() {
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled request closes the page with RESULT_CANCELED and
                                // logs a failure event.
                                if (!isFinishing()) {
                                    mOnServerUpdate = false;
                                    DialogUtil.close(dialog);
                                    setResult(RESULT_CANCELED);
                                    SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
                                    finish();
                                    LogUtils.v("UserInfo", "RESULT_CANCELED");
                                }
                            }
                        });
                }
            } else {
                SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
            }
        }

    }

    @Override
    public void onClick(View v) {
        clearFocus();
        // The back icon goes through onBackPressed, so it saves exactly like the system back key.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.iv_save) {
            onSaveClick();
        }
        if (v.getId() == R.id.tv_gender) {
            // The gender dialog starts from the current code and reports back through
            // onGenderEdited.
            DialogUtil.getGenderEditDialog(this, this, mUserInfo.gender, false).show();
        }
        if (v.getId() == R.id.tv_birthday) {
            showDatePickerDialog(System.currentTimeMillis());
        }
        if (v.getId() == R.id.tv_work) {
            openWorkEditPage();
        }
    }

    /**
     * Sends the hobby as an extra. The edited copy returns under REQUESTCODE_HOBBIES_EDIT and is
     * matched by id.
     */
    private void jump2HobbiesEditPage(Hobbies hobbies) {
        Intent intent = new Intent(this, HobbiesTagEditActivity.class);
        intent.putExtra("hobbies", hobbies);
        startActivityForResult(intent, REQUESTCODE_HOBBIES_EDIT);
    }

    /**
     * Without read-storage permission an explanation dialog opens first. Otherwise the crop route
     * opens for a 1:1 JPEG of at most 960 by 960, and the result returns under
     * REQUESTCODE_GALLERY_ADD.
     */
    public void onHeadImageAdd() {
        if (!PermissionUtil
            .isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            showPermissionDialog(EXTERNAL_STORAGE_REQ_CODE_ADD);

        } else {
            Router.getInstance().build("guideline_fixed_crop_blur")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("aspectRatioX", 1)
                .putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 960)
                .putExtra("maxHeight", 960)
                .putExtra("compressFormat", "jpg")
                .exec(this, REQUESTCODE_GALLERY_ADD);
        }
    }

    @Override
    public void onHeadImageEdit() {
        if (!PermissionUtil
            .isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showPermissionDialog(EXTERNAL_STORAGE_REQ_CODE_EDIT);

        } else {
            Router.getInstance().build("guideline_fixed_crop_blur")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("aspectRatioX", 1)
                .putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 960)
                .putExtra("maxHeight", 960)
                .putExtra("compressFormat", "jpg")
                .exec(this, REQUESTCODE_GALLERY_EXCHANGE);
        }
    }

    /**
     * Deny does nothing. Allow requests storage permission under the given code, and
     * setCancelable(false) stops the dialog from being cancelled.
     */
    private void showPermissionDialog(final int requestCode) {
        Resources resources = getResources();
        DialogUtil.showNormalAlterDialog(this,
                resources.getString(R.string.sc_dialog_request_permission_title),
                resources.getString(R.string.sc_dialog_request_permission_storage),
                resources.getString(R.string.sc_dialog_request_permission_button_deny),
                resources.getString(R.string.sc_dialog_request_permission_button_allow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.requestPermission(ProfileEditActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                requestCode);
                    }
                }).setCancelable(false);
    }

    @Override
    public void onHeadImageDelete() {
        mUserInfo.removeHeadImage(mSelectHeadImage);

        if (mUserInfo.illegalHeadImgIdx != null && mUserInfo.illegalHeadImgIdx.size() > 0) {
            List<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                if (mUserInfo.illegalHeadImgIdx.contains(i)) {
                    if (i < mSelectHeadImage) {
                        indexList.add(i);
                    }
                    if (i > mSelectHeadImage) {
                        indexList.add(i - 1);
                    }
                }
            }
            mUserInfo.illegalHeadImgIdx.clear();
            mUserInfo.illegalHeadImgIdx.addAll(indexList);
        }

        refreshCoverPhotos();
    }

    @Override
    public void onIllegalPicReport() {
        DialogUtil.getMsgDialog(this, getResources().getString(R.string.illegal_pic_report_msg),
            null, null, new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    ReportManager.appealIllegalPic(getApplicationContext(), mSelectHeadImage);
                }

                @Override
                public void onCancelClick() {

                }
            }).show();
    }

    @Override
    public void onNameEdited(String name) {
        mUserInfo.userName = name;
        refreshName();
    }

    @Override
    public void onDescriptionEdited(String desc) {
        mUserInfo.description = desc;
        refreshDescription();
    }

    @Override
    public void onGenderEdited(int gender) {
        // Stores the chosen code; refreshGender shows it only when it is 1 or 2.
        mUserInfo.gender = gender;
        refreshGender();
    }

    @Override
    public void onEditCancel() {

    }

    /**
     * First-edit steps. Step 1 opens the cover picker on slot 0 when it is empty, and otherwise
     * calls step 2. Step 3 clears mFirstEdit. Every other step, and any call while mFirstEdit is
     * false, does nothing.
     */
    private void onFirstEditLoading(int step) {
        if (mFirstEdit) {
            switch (step) {
                case 1:
                    if (TextUtils.isEmpty(mUserInfo.getHeadImageUrl(0))) {
                        onItemClicked(0);
                    } else {
                        onFirstEditLoading(2);
                    }
                    break;
                case 3:
                    mFirstEdit = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a year-month-day picker. Its latest allowed day is today's month and day 13 years
     * back, and its earliest is the fixed start set below.
     */
    private void showDatePickerDialog(final long sysTime) {
        Calendar selectedDate = Calendar.getInstance();
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DATE);
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(year - 13, month, day);
        // A stored birthday is turned into yyyy-MM-dd text and parsed back for its fields.
        // Date.getYear counts from 1900, hence the + 1900, and getMonth is zero-based like
        // Calendar's month.
        if (mUserInfo.birthTime != Long.MIN_VALUE) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String text = simpleDateFormat.format(mUserInfo.birthTime);
            try {
                selectedDate.set(simpleDateFormat.parse(text).getYear() + 1900, simpleDateFormat.parse(text).getMonth(), simpleDateFormat.parse(text).getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With no birthday, the wheel starts 16 years back (13 + 3), three years before the
            // latest allowed day.
            selectedDate.set(year - 13 - 3, month, day);
        }

        mPvTime = new TimePickerBuilder(ProfileEditActivity.this,
            new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    mPvTime.dismiss();
                    // The picked date's milliseconds become birthTime, and the label is redrawn.
                    mUserInfo.birthTime = date.getTime();
                    refreshBirthTime();
                }
            }).setLayoutRes(R.layout.layout_profile_birthday_picker, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final View triangleLeft = v.findViewById(R.id.view_birthday_triangle_left);
                // Both arrow views rotate 90 degrees about their centres, and setFillAfter keeps
                // them rotated after the animation ends.
                Animation rotateAnimation = new RotateAnimation(0.f, 90.f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                triangleLeft.setAnimation(rotateAnimation);
                rotateAnimation.start();

                Animation rotateAnimation1 = new RotateAnimation(0.f, 90.f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                final View triangleRight = v.findViewById(R.id.view_birthday_triangle_right);
                rotateAnimation1.setFillAfter(true);
                triangleRight.setAnimation(rotateAnimation1);
                rotateAnimation1.start();

                TextView birthdayPickCancelTV = (TextView)v.findViewById(R.id.tv_birthday_pick_cancel);
                birthdayPickCancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only dismisses, leaving birthTime unchanged. OK calls returnData
                        // on the picker.
                        mPvTime.dismiss();
                    }
                });

                TextView birthdayPickOkTV = (TextView)v.findViewById(R.id.tv_birthday_pick_ok);
                birthdayPickOkTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPvTime.returnData();
                    }
                });
            }
        })
            .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
            .setLabel("", "", "", "", "", "")//设置空字符串以隐藏单位提示   hide label
            .setDividerColor(Color.WHITE)
            .setContentTextSize(18)
            .setTextColorCenter(Color.parseColor("#FF333333"))
            .isCyclic(false)//是否循环滚动
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setOutSideCancelable(true)//点击外部dismiss
            .build();

        // The back key also cancels the picker.
        mPvTime.setKeyBackCancelable(true);
        mPvTime.show();
    }

    /**
     * Confirm reopens the birthday picker so a new date can be chosen; cancel closes the page
     * without saving.
     */
    private void showAgeErrorDialog(final long systemTime) {
        DialogUtil.getMsgDialog(ProfileEditActivity.this,
            getResources().getString(R.string.edit_age_error), null, null,
            new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    showDatePickerDialog(systemTime);
                }

                @Override
                public void onCancelClick() {
                    finish();
                }
            }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // On a grant, Router is initialised again with the application context and the same add or
        // replace action is retried, which checks permission again. A denial leaves the page as it
        // is.
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE_ADD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Router.init(this.getApplicationContext());
                    onHeadImageAdd();
                }
                break;
            case EXTERNAL_STORAGE_REQ_CODE_EDIT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Router.init(this.getApplicationContext());
                    onHeadImageEdit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called before dialogs and photo actions, so no text field keeps focus.
     */
    private void clearFocus() {
        mEditName.clearFocus();
        mEditAboutMe.clearFocus();
        mEditEducation.clearFocus();
    }

    @Override
    protected void onResume() {
        // Reports the resume time to Firebase Performance's AppStartTrace before the superclass
        // call, as onCreate and onStart do for their stages.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.ProfileEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.ProfileEditActivity");
        super.onStart();
    }
}
