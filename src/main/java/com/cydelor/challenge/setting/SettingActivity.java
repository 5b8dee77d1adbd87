/*
 * Shows and edits the user's matching preferences (gender shown, maximum distance, age range,
 * hiding from recommendations) plus local push switches, and returns a result to the caller when
 * it closes. Startup loads the locally cached settings into mOldSetting, copies them into
 * mNewSetting, fills the views, then asks the server for fresh values. Every user edit writes only
 * to mNewSetting (distance and age also go straight to ConfigManager). On back, the two copies are
 * compared with equals: if they differ, the update is sent to the server and the page closes only
 * after it succeeds or the user cancels the error dialog.
 */
package com.cydelor.challenge.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.CommonResponse;
import com.cydelor.challenge.setting.view.AgeSeekbar;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.BehaviorUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Marker the server uses for an unset bound; requestSetting maps it to the defaults below, and
     * updateSetting turns a default back into -1 before sending.
     */
    public static final int DEFAULT_VALUE_OF_SETTING_BORDER = -1;
    /**
     * Keys of the boolean extras that backForResult puts in the result Intent.
     */
    public static final String BACK_DATA_LOGOUT = "logout";
    public static final String BACK_DATA_REFRESH = "refresh";
    /**
     * Defaults used when the server reports an unset bound; 13 and 55 also fix the age bar's
     * range.
     */
    public static final int DEFAULT_SETTING_MAX_DISTANCE = 100;
    public static final int DEFAULT_SETTING_MIN_AGE = 13;
    public static final int DEFAULT_SETTING_MAX_AGE = 55;

    private SeekBar mDistanceSeekBar;
    private AgeSeekbar mAgeSeekBar;

    private TextView mTvGender;
    private TextView mTvDistance;
    private TextView mTvAgeRange;

    private Switch mSwitchNotRec;

    private UserInfo mUserInfo;
    /**
     * mOldSetting is the last known saved state and mNewSetting the working copy; any difference
     * between them by equals counts as an unsaved change.
     */
    private UserSettingRespond.UserSettingConfig mOldSetting;
    private UserSettingRespond.UserSettingConfig mNewSetting;

    /**
     * Shared loading dialog for both the fetch and the update request; onDestroy cancels it and
     * sets it to null.
     */
    private Dialog mLoadingDialog;
    private Switch newMatchSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records the create time under this class name before the base class runs its setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.SettingActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void initView() {
        // Views are bound and listeners set before initData runs, because refreshSettingView calls
        // setProgress, which fires the distance listener and writes into mNewSetting.
        mLoadingDialog = DialogUtil.getLoadingDialog(this);
        initTitle();

        mTvGender = findViewById(R.id.tv_gender);

        mTvDistance = findViewById(R.id.tv_distance);
        mDistanceSeekBar = findViewById(R.id.sb_distance_seekbar);
        mDistanceSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // A progress of 0 is shown and stored as 1 km, so the saved distance is
                        // never below 1.
                        if (progress < 1) {
                            progress = 1;
                        }

                        // At the bar's maximum the label gets a "+" (for example "100+ km" when
                        // getMax() is 100); below it, plain "40 km".
                        if (progress == mDistanceSeekBar.getMax()) {
                            mTvDistance.setText(String.format("%d+ km", progress));
                        } else {
                            mTvDistance.setText(String.format("%d km", progress));
                        }

                        // The value is persisted locally on every change, even while dragging,
                        // independent of whether the server update later succeeds.
                        ConfigManager.setValue(getApplicationContext(), "setting_max_distance", progress);
                        mNewSetting.maxDistance = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                }
        );

        initAgeSeekBar();

        initSwitch();

        mSwitchNotRec = findViewById(R.id.sw_setting_not_recommended);
        mSwitchNotRec.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.d("SweetChat-->Setting", "switch not recommend onCheckedChanged, isChecked = " + isChecked + ", isPressed = " + buttonView.isPressed());
                        // isPressed is true only for a real tap, so the programmatic setChecked in
                        // refreshSettingView does not count as an edit or log an event.
                        if (buttonView.isPressed()) {
                            SelfieRouterInterface.onEvent("setting_not_recommended", "checked", String.valueOf(isChecked));
                            mNewSetting.hideMe = isChecked;
                        }
                    }
                }
        );

        TextView privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        TextView termsOfServiceView = findViewById(R.id.tv_terms_of_service);
        // Texts are looked up by resource name at runtime through getStringByResName rather than
        // through R constants.
        privacyPolicyView.setText(getStringByResName("str_login_privacypolicy_privacypolicye"));
        termsOfServiceView.setText(getStringByResName("str_login_privacypolicy_termsofuse"));

        // Opens the separate notification settings screen; nothing it changes feeds into
        // mNewSetting.
        findViewById(R.id.rl_setting_message_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, NotificationSettingActivity.class));
            }
        });

        initData();
    }

    /**
     * mNewSetting must exist before refreshSettingView, since that call triggers the distance
     * listener, which writes to mNewSetting.maxDistance.
     */
    private void initData() {
        mOldSetting = ConfigManager.getUserSetting(this);
        // A separate copy is needed so edits do not change mOldSetting and isSettingChange can
        // detect them.
        mNewSetting = mOldSetting.copy();

        mUserInfo = UserManager.getInstance().getMyAccount();

        refreshSettingView();

        // The server fetch runs after the cached values are shown, so the page is filled even
        // offline or while the request is pending.
        requestSetting();
    }

    /**
     * Binds the new-match and vibrate push switches; each writes its state to PushManager at once
     * and never touches mNewSetting, so it does not trigger a server update on back.
     */
    private void initSwitch() {
        newMatchSwitch = findViewById(R.id.sw_new_match);
        // Initial state is read before the listener is set, so this setChecked does not write back
        // to PushManager.
        newMatchSwitch.setChecked(PushManager.getMatchNotificationSwitch(getApplicationContext()));
        newMatchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMatchNotificationSwitch(getApplicationContext(), isChecked);
                if (!isChecked && !newMatchSwitch.isChecked()) {
                    newMatchSwitch.setChecked(false);
                }
            }
        });

        Switch vibrateSwitch = findViewById(R.id.sc_switch_notify_vibrate);
        vibrateSwitch.setChecked(PushManager.getNotificationVibrateSwitch(this));
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveNotificationVibrateSwitch(getApplicationContext(), isChecked);
            }
        });
    }

    /**
     * Sets the title bar height and the back button, which goes through the same save-or-leave
     * decision as onBackPressed.
     */
    private void initTitle() {
        LinearLayout layout = findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();

        // The bar is 50dp tall; the status bar height is added only when VersionManager.isSelfie
        // is false and the device runs API 21 or later.
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            params.height = UIUtils.dp2px(this, 50);
        }

        layout.setLayoutParams(params);

        findViewById(R.id.iv_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSettingChange()) {
                            updateSetting();
                        } else {
                            backForResult(false);
                        }
                    }
                }
        );
    }

    /**
     * Limits the age bar to 13 through 55 and keeps the label, ConfigManager and mNewSetting in
     * step with both thumbs.
     */
    @SuppressLint("DefaultLocale")
    private void initAgeSeekBar() {
        mAgeSeekBar = findViewById(R.id.asb_age_seekbar);
        mAgeSeekBar.setMinAndMax(DEFAULT_SETTING_MIN_AGE, DEFAULT_SETTING_MAX_AGE);
        mAgeSeekBar.setOnProgressChangeListener(
                new AgeSeekbar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChange(int minProgress, int maxProgress) {
                        // Label examples: 18 and 55 with getMax() 55 gives "18-55+"; 18 and 30
                        // gives "18-30".
                        if (maxProgress == mAgeSeekBar.getMax()) {
                            mTvAgeRange.setText(String.format("%d-%d+", minProgress, maxProgress));
                        } else {
                            mTvAgeRange.setText(String.format("%d-%d", minProgress, maxProgress));
                        }

                        // When both thumbs meet, a single age replaces the range: 20 and 20 gives
                        // "20", 55 and 55 gives "55+".
                        if (maxProgress == minProgress) {
                            if (maxProgress == DEFAULT_SETTING_MAX_AGE) {
                                mTvAgeRange.setText(minProgress + "+");
                            } else {
                                mTvAgeRange.setText("" + minProgress);
                            }
                        }

                        ConfigManager.setValue(getApplicationContext(), "setting_min_age", minProgress);
                        ConfigManager.setValue(getApplicationContext(), "setting_max_age", maxProgress);
                        mNewSetting.minAge = minProgress;
                        mNewSetting.maxAge = maxProgress;
                    }
                }
        );

        // mTvAgeRange is bound after the listener is set; it is only read when the listener fires
        // on a later progress change.
        mTvAgeRange = findViewById(R.id.tv_age_range);
    }

    @Override
    protected void initData2() {
    }

    /**
     * Pushes mOldSetting into every matching-preference view; it reads only mOldSetting, so call
     * it after mOldSetting is replaced.
     */
    private void refreshSettingView() {
        // Gender codes are 0 both, 1 male, 2 female; any other value leaves the label's current
        // text.
        switch (mOldSetting.showMeGender) {
            case 0: {
                mTvGender.setText(R.string.sc_text_setting_gender_both);
                break;
            }

            case 1: {
                mTvGender.setText(R.string.sc_text_setting_gender_male);
                break;
            }

            case 2: {
                mTvGender.setText(R.string.sc_text_setting_gender_female);
                break;
            }

            default: {
                break;
            }
        }

        // This setProgress fires onProgressChanged, which copies the value, raised to at least 1,
        // into mNewSetting.maxDistance and ConfigManager.
        mDistanceSeekBar.setProgress(mOldSetting.maxDistance);

        if (mOldSetting.maxDistance == mDistanceSeekBar.getMax()) {
            mTvDistance.setText(String.format("%d+ km", mOldSetting.maxDistance));
        } else {
            mTvDistance.setText(String.format("%d km", mOldSetting.maxDistance));
        }

        // Programmatic check, ignored by the listener's isPressed guard, so hideMe in mNewSetting
        // is not touched here.
        mSwitchNotRec.setChecked(mOldSetting.hideMe);

        if (mOldSetting.maxAge == mAgeSeekBar.getMax()) {
            mTvAgeRange.setText(String.format("%d-%d+", mOldSetting.minAge, mOldSetting.maxAge));
        } else {
            mTvAgeRange.setText(String.format("%d-%d", mOldSetting.minAge, mOldSetting.maxAge));
        }

        // The age bar thumbs are placed after the label text is set from the same stored values.
        mAgeSeekBar.setDefault(mOldSetting.minAge, mOldSetting.maxAge);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so later network callbacks that check for null do not use a dialog from a
        // destroyed page.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog.hide();
            mLoadingDialog = null;
        }
    }

    private void requestSetting() {
        // Offline, no request is made and the page keeps the cached values already shown.
        if (!NetUtils.isConnected(this)) {
            return;
        }

        mLoadingDialog.show();

        ChallengeRetrofitManager
                .getInstance()
                .getUserSetting(UserManager.sign("/snsActApi/getSetting"), 1, mUserInfo.uid)
                .enqueue(
                        new Callback<CommonResponse<UserSettingRespond>>() {
                            @Override
                            public void onResponse(Call<CommonResponse<UserSettingRespond>> call, Response<CommonResponse<UserSettingRespond>> response) {
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }

                                // A callback that arrives after the page began finishing skips all
                                // view updates.
                                if (isFinishing()) {
                                    return;
                                }

                                LogUtils.logNetData(response);

                                // A missing body, a code other than 200 or empty data keeps the
                                // current settings and just redraws them.
                                if (response == null || response.body() == null || response.body().c != 200 || response.body().data == null) {
                                    refreshSettingView();
                                    return;
                                }

                                // settingFlag 1 means the server holds a full saved setting: it
                                // replaces both copies and the local cache. Otherwise only hideMe
                                // is taken from the server, and edits the user already made to
                                // other fields of mNewSetting stay.
                                if (response.body().data.settingFlag == 1) {
                                    mOldSetting = response.body().data.userSetting;
                                    // Unset bounds arrive as -1 and are turned into defaults, e.g.
                                    // maxAge -1 becomes 55, so the bars never get -1.
                                    if (mOldSetting.maxDistance == SettingActivity.DEFAULT_VALUE_OF_SETTING_BORDER) {
                                        mOldSetting.maxDistance = SettingActivity.DEFAULT_SETTING_MAX_DISTANCE;
                                    }

                                    if (mOldSetting.minAge == SettingActivity.DEFAULT_VALUE_OF_SETTING_BORDER) {
                                        mOldSetting.minAge = SettingActivity.DEFAULT_SETTING_MIN_AGE;
                                    }

                                    if (mOldSetting.maxAge == SettingActivity.DEFAULT_VALUE_OF_SETTING_BORDER) {
                                        mOldSetting.maxAge = SettingActivity.DEFAULT_SETTING_MAX_AGE;
                                    }

                                    // Both copies are made equal again, so edits made before the
                                    // response arrived are replaced by the server values.
                                    mNewSetting = mOldSetting.copy();
                                    ConfigManager.saveUserSetting(SettingActivity.this, mNewSetting);
                                } else {
                                    mOldSetting.hideMe = response.body().data.hideMe;
                                    mNewSetting.hideMe = mOldSetting.hideMe;
                                }

                                refreshSettingView();
                            }

                            @Override
                            public void onFailure(Call<CommonResponse<UserSettingRespond>> call, Throwable t) {
                                if (isFinishing()) {
                                    return;
                                }

                                mLoadingDialog.dismiss();

                                refreshSettingView();
                            }
                        }
                );
    }

    /**
     * Sends mNewSetting to the server; it is the only route by which the page closes after a
     * change, and when the network is down it returns at once, leaving the page open.
     */
    private void updateSetting() {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }

        mLoadingDialog.show();

        // default values are sent to the server as -1
        int maxDistance = mNewSetting.maxDistance == SettingActivity.DEFAULT_SETTING_MAX_DISTANCE ? -1 : mNewSetting.maxDistance;
        // Example: 100 km, 13 and 55 are sent as -1, -1, -1; 40 km, 18 and 30 are sent as 40, 18,
        // 30.
        int min = mNewSetting.minAge == SettingActivity.DEFAULT_SETTING_MIN_AGE ? -1 : mNewSetting.minAge;
        int max = mNewSetting.maxAge == SettingActivity.DEFAULT_SETTING_MAX_AGE ? -1 : mNewSetting.maxAge;
        ChallengeRetrofitManager.getInstance().modifyUserSetting(UserManager.sign("/snsActApi/updateSetting"), mUserInfo.uid,
                1, String.valueOf(mNewSetting.hideMe), mNewSetting.showMeGender,
                maxDistance, min, max
        ).enqueue(
                new Callback<CommonResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<Boolean>> call, Response<CommonResponse<Boolean>> response) {
                        if (isFinishing()) {
                            return;
                        }

                        LogUtils.logNetData(response);

                        // On any failure code the user chooses: cancel closes without saving to
                        // the cache, OK calls updateSetting again for a retry.
                        if (response == null || response.body() == null || response.body().c != 200) {
                            DialogUtil.showDialog(SettingActivity.this, UIUtils.getString(SettingActivity.this, R.string.toast_network_error_and_retry), UIUtils.getString(SettingActivity.this, R.string.text_dialog_cancel), UIUtils.getString(SettingActivity.this, R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            backForResult(false);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateSetting();
                                        }
                                    });
                            return;
                        }

                        // Only a successful update saves mNewSetting as the cached setting before
                        // closing.
                        ConfigManager.saveUserSetting(SettingActivity.this, mNewSetting);
                        backForResult(false);
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<Boolean>> call, Throwable t) {
                        if (isFinishing()) {
                            return;
                        }

                        mLoadingDialog.hide();
                        DialogUtil.showDialog(SettingActivity.this, UIUtils.getString(SettingActivity.this, R.string.toast_network_error_and_retry),
                                UIUtils.getString(SettingActivity.this, R.string.text_dialog_cancel), UIUtils.getString(SettingActivity.this, R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backForResult(false);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateSetting();
                                    }
                                });
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Back with changes goes to the server first; without changes the page closes right away
        // with refresh false.
        if (isSettingChange()) {
            updateSetting();
        } else {
            backForResult(false);
        }
    }

    public void onLocationClick(View view) {
        ToastUtils.showLongToast(getApplicationContext(), "onLocationClick");
    }

    /**
     * The gender dialog opens preselected on mNewSetting.showMeGender, and a choice updates only
     * the label and mNewSetting.
     */
    public void onGenderClick(View view) {
        // Open a gender chosen dialog
        DialogUtil.getGenderEditDialog(this,
                new DialogUtil.OnGenderEditCallback() {
                    @Override
                    public void onGenderEdited(int gender) {
                        // Only codes 0 to 2 are applied; any other code changes neither the label
                        // nor mNewSetting.
                        switch (gender) {
                            case 0: {
                                mTvGender.setText(R.string.sc_text_setting_gender_both);
                                mNewSetting.showMeGender = 0;
                                break;
                            }
                            case 1: {
                                mTvGender.setText(R.string.sc_text_setting_gender_male);
                                mNewSetting.showMeGender = 1;
                                break;
                            }
                            case 2: {
                                mTvGender.setText(R.string.sc_text_setting_gender_female);
                                mNewSetting.showMeGender = 2;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                },
                mNewSetting.showMeGender,
                true
        ).show();
    }

    /**
     * Ignores rapid repeat taps, then opens the terms page in a web screen through the router,
     * with the localized title as "text" and the page address as "http".
     */
    public void onAboutTermClick(View view) {
        if (BehaviorUtils.isDoubleClick()) {
            return;
        }

        String policy = getResources().getString(
                getResources().getIdentifier("str_login_privacypolicy_termsofuse", "string", getPackageName())
        );

        Router.getInstance()
                .build("SettingWebActivity")
                .putExtra("text", policy)
                .putExtra("http", "http://res.appvendor.example/aboutus/src/Service.html")
                .exec(this, 0);
    }

    public void onAboutPolicyClick(View view) {
        if (BehaviorUtils.isDoubleClick()) {
            return;
        }

        // The privacy page address depends on VersionManager.isSelfie.
        String connectUrl = "http://res.appvendor.example/aboutus/src/policy.chat.html";
        if (VersionManager.isSelfie(this)) {
            connectUrl = "http://res.appvendor.example/aboutus/src/policy.html";
        }

        String policy = getResources().getString(
                getResources().getIdentifier("str_login_privacypolicy_privacypolicye", "string", getPackageName())
        );

        Router.getInstance()
                .build("SettingWebActivity")
                .putExtra("text", policy)
                .putExtra("http", connectUrl)
                .exec(this, 0);
    }

    /**
     * After confirmation the session is logged out and the SDK cache cleared before returning with
     * logout true; cancel does nothing.
     */
    public void onLogoutClick(View view) {
        DialogUtil.getMsgDialog(this, UIUtils.getString(this, R.string.sc_dialog_setting_are_you_sure_log_out), null, null,
                new DialogUtil.OnDialogListener() {
                    @Override
                    public void onConfirmClick() {
                        UserManager.getInstance().logout(SettingActivity.this);
                        ChallengeSdk.clearCache(getApplicationContext());
                        backForResult(true);
                    }

                    @Override
                    public void onCancelClick() {}
                }
        ).show();
    }

    /**
     * Ends the page with RESULT_OK, reusing the launch Intent's extras, and adds whether the user
     * logged out and whether settings changed.
     */
    private void backForResult(boolean isLogout) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        extras.putBoolean(BACK_DATA_LOGOUT, isLogout);
        // Evaluated at close time; after a successful update mOldSetting still holds the old
        // values, so this is true and tells the caller to refresh.
        extras.putBoolean(BACK_DATA_REFRESH, isSettingChange());
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        // The base class's back handling closes the page, skipping this class's onBackPressed and
        // its save check.
        super.onBackPressed();
    }

    private boolean isSettingChange() {
        // Relies on the equals of the settings class to compare the working copy with the last
        // known state.
        return !mNewSetting.equals(mOldSetting);
    }

    /**
     * Resolves a string resource from its name in this package, letting the same code serve
     * whichever texts the package defines.
     */
    private String getStringByResName(String resName) {
        return getResources().getString(
                getResources().getIdentifier(resName, "string", getPackageName())
        );
    }

    @Override
    protected void onResume() {
        // Records the resume time before the base class resumes.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.SettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time before the base class starts.
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.SettingActivity");
        super.onStart();
    }
}
