/*
 * Collects gender and birthday into the shared edit copy of the user held by
 * UserProfileEditHistory, then uploads it. The date wheel is limited to dates from the start of
 * 1900 up to the same day thirteen years ago, and each scroll writes birthTime. The gender buttons
 * write 1 for male and 2 for female, and after every change initData2 rereads validity to enable
 * or disable Continue. Continue first opens HeadImageEditActivity when the head image is missing
 * or flagged, and this page finishes with RESULT_OK once that page does. Otherwise Continue sends
 * the copy through UserProfileManager.updateUserInfo and finishes with RESULT_OK on success.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.challenge.widget.pickerview.builder.TimePickerBuilder;
import com.cydelor.challenge.widget.pickerview.listener.CustomListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.pickerview.view.TimePickerView;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 性别、生日设置界面
 */
public class GenderAndBirthdayEditActivity extends BaseActivity {

    private View mBack;

    private TextView mContinue;
    private ImageView mFemale;
    private ImageView mMale;

    private FrameLayout mFrameLayout;

    private TimePickerView pvTime;

    /**
     * Request code used to recognise the head image page's result in onActivityResult.
     */
    private final int REQUEST_CODE_HEADIMAGE_EDIT = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_gender_and_birthday_edit);
    }

    @Override
    protected void initView() {
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.inc_topbar);
        LinearLayout.LayoutParams nearParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Same title bar sizing as other profile pages: 50dp, plus the status bar height on
        // Lollipop and later unless isSelfie returns true.
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 动态修改toolbar的高度,为了适配沉浸状态栏
            nearParams.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            nearParams.height = UIUtils.dp2px(this, 50);
        }
        layout.setLayoutParams(nearParams);
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.birthday_edit_title);

        mFemale = findViewById(R.id.iv_female);
        mMale = findViewById(R.id.iv_male);

        mContinue = findViewById(R.id.tv_continue);

        // The initial highlight comes from the stored account's gender, not from the edit copy, so
        // the two can differ until a gender button is tapped. Values other than 1 or 2 highlight
        // neither button.
        switch (UserManager.getInstance().getMyAccount().gender) {
            case 1:
                mMale.setBackgroundResource(R.drawable.shape_gender_male_circle_press);
                mFemale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
                break;
            case 2:
                mMale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
                mFemale.setBackgroundResource(R.drawable.shape_gender_female_circle_press);
                break;
            default:
                mMale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
                mFemale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
                break;
        }

        // 时间选择器
        mFrameLayout = findViewById(R.id.fl_birthday_edit_picker);

        View leftTriangle = findViewById(R.id.view_birthday_triangle_left);
        View rightTriangle = findViewById(R.id.view_birthday_triangle_right);

        // Turns each triangle by 90 degrees. With no duration set, the animation ends at once, and
        // setFillAfter keeps the rotated state.
        RotateAnimation animation = new RotateAnimation(0, 90);
        animation.setFillAfter(true);
        leftTriangle.setAnimation(animation);
        animation.start();

        animation = new RotateAnimation(0, 90);
        animation.setFillAfter(true);
        rightTriangle.setAnimation(animation);
        animation.start();
        // pvTime is created in initTimePicker, so that call must come before show.
        initTimePicker();
        pvTime.show();
    }

    @Override
    protected void initData2() {
        // Continue is clickable and drawn as pressed only while the edit copy has a valid gender
        // and birthday.
        boolean available = UserProfileEditHistory.getInstance().isGenderAndBirthdayValid();
        mContinue.setClickable(available);
        mContinue.setBackgroundResource(available ? R.drawable.ic_continue_press : R.drawable.shape_btn_continue_normal);
    }

    private void initTimePicker(){
        // Used first to read today's date for the range, then overwritten with the date the wheel
        // starts on.
        Calendar selectedDate = Calendar.getInstance();
        int maxYear = selectedDate.get(Calendar.YEAR);
        int maxMonth = selectedDate.get(Calendar.MONTH);
        int maxDay = selectedDate.get(Calendar.DAY_OF_MONTH);

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January.
        startDate.set(1900, 0, 1);
        // 最晚可选日期为13年前的今天
        Calendar endDate = Calendar.getInstance();
        // If today is day D of month M in year Y, the latest selectable birthday is day D of month
        // M in year Y minus 13.
        endDate.set(maxYear - 13, maxMonth, maxDay);

        UserInfo userInfo = UserProfileEditHistory.getInstance().getEditUserInfo();
        // Long.MIN_VALUE marks a birthday that was never set.
        if (userInfo.birthTime != Long.MIN_VALUE){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(userInfo.birthTime);
            try {
                // The time is formatted and parsed back to drop the time of day. The deprecated
                // Date getters count years from 1900 and months from 0, which is why 1900 is added
                // back.
                selectedDate.set(sdf.parse(date).getYear() + 1900, sdf.parse(date).getMonth(), sdf.parse(date).getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            // With no birthday set, the wheel starts 16 years before today, three years inside the
            // latest allowed date.
            selectedDate.set(maxYear - 13 - 3, maxMonth, maxDay);
        }

        // The confirm callback is empty: the birthday is taken from the change listener below as
        // the wheel moves, not on confirm.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .isCyclic(false)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mFrameLayout)
                .setBackgroundId(0)
                .setOutSideCancelable(false)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Each wheel change stores the new moment in milliseconds into the edit
                        // copy and refreshes the Continue button.
                        UserInfo userInfo = UserProfileEditHistory.getInstance().getEditUserInfo();
                        userInfo.birthTime = date.getTime();
                        initData2();
                    }
                })
                .build();
        // Back-key dismissal is turned off so the back key reaches the activity instead of the
        // picker.
        pvTime.setKeyBackCancelable(false);
    }

    public void onFemaleClick(View view) {
        // Writes to the edit copy only; the stored account changes only after a successful upload.
        UserProfileEditHistory.getInstance().getEditUserInfo().gender = 2;
        mFemale.setBackgroundResource(R.drawable.shape_gender_female_circle_press);
        mMale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
        initData2();
    }

    public void onMaleClick(View view) {
        // 1 is the value initView reads as male.
        UserProfileEditHistory.getInstance().getEditUserInfo().gender = 1;
        mMale.setBackgroundResource(R.drawable.shape_gender_male_circle_press);
        mFemale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
        initData2();
    }

    public void onContinueClick(View view) {
        // Guards against a tap while Continue is in its disabled state.
        if (!UserProfileEditHistory.getInstance().isGenderAndBirthdayValid()){
            return;
        }
        boolean isHeadImageValid = UserProfileEditHistory.getInstance().isHeadImageValid();
        boolean isHeadImageIllegal = UserProfileEditHistory.getInstance().isHeadImageIllegal();
        // A missing or flagged head image sends the user to the head image page first. Its result
        // is handled in onActivityResult, and no upload happens here in that case.
        if (!isHeadImageValid || isHeadImageIllegal) {
            startActivityForResult(new Intent(this, HeadImageEditActivity.class), REQUEST_CODE_HEADIMAGE_EDIT);
            return;
        }

        // Blocks a second tap from starting another upload while the request runs.
        mContinue.setClickable(false);
        final Dialog loadingDialog = DialogUtil.getLoadingDialog(GenderAndBirthdayEditActivity.this);
        loadingDialog.show();

        UserProfileManager.updateUserInfo(UserProfileEditHistory.getInstance().getEditUserInfo(), new UserInfoEditServer.OnUserInfoServerListener() {
            @Override
            public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                // Callbacks can arrive after the page started finishing, and this skips touching
                // dialogs or results then.
                if (!isFinishing()) {
                    DialogUtil.close(loadingDialog);
                    // The account is replaced with the user info the server returned, not with the
                    // local edit copy.
                    UserManager.getInstance().updateMyAccount(userInfo);
                    setResult(RESULT_OK);
                    finishWithoutAnim();

                    Map<String, String> map = new HashMap<>();
                    map.put("complete_profile_type", "complete_profile_gender");
                    // Reports that profile completion ended at the gender step.
                    SelfieRouterInterface.onEvent("event_id_complete_profile_end", map);
                }
            }

            @Override
            public void onUserInfoUpdateFailure(UserInfo userInfo, UserInfoResponse response) {
                if (!isFinishing()) {
                    // Re-enables Continue so the user can retry, and keeps any user info the
                    // server sent back despite the failure.
                    mContinue.setClickable(true);
                    if (userInfo != null) {
                        UserManager.getInstance().updateMyAccount(userInfo);
                    }

                    DialogUtil.close(loadingDialog);

                    String msg = getResources().getString(R.string.toast_network_error_and_retry);
                    // Confirm does nothing here, while cancel closes this page without setting a
                    // result.
                    final Dialog popuDialog = DialogUtil.getMsgDialog(GenderAndBirthdayEditActivity.this,
                            msg,
                            null, null, new DialogUtil.OnDialogListener() {
                                @Override
                                public void onConfirmClick() {

                                }

                                @Override
                                public void onCancelClick() {
                                    finish();
                                }
                            });
                    popuDialog.show();

                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the head image page ends this page; other codes leave it open for
        // another try.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_HEADIMAGE_EDIT){
                setResult(RESULT_OK);
                finishWithoutAnim();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the picker before the activity goes away.
        if (pvTime != null){
            pvTime.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        super.onStart();
    }
}
