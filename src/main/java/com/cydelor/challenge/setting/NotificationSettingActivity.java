/*
 * Shows two notification switches, new-message alerts and preview, and saves each toggle through
 * PushManager. initView binds the views, sizes the title bar, loads each switch's saved state and
 * only then registers listeners, so listener callbacks carry only user changes. The back icon
 * defers to onBackPressed. The onCreate, onStart and onResume overrides each report the activity's
 * class name to AppStartTrace before delegating to the superclass.
 */
package com.cydelor.challenge.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.UIUtils;

public class NotificationSettingActivity extends BaseActivity {

    private ImageView mIvBack;
    /**
     * Mirrors and writes the message notification setting kept by PushManager.
     */
    private Switch    mSwitchNewMsg;
    /**
     * Mirrors and writes the notification center setting, bound from view sc_switch_notify_center.
     */
    private Switch    mSwitchMsgPreview;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_notification_setting);
    }

    @Override
    protected void initView() {
        RelativeLayout rlTitleBar = findViewById(R.id.rl_title_bar);
        TextView tvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
        mSwitchNewMsg = findViewById(R.id.sw_new_message);
        mSwitchMsgPreview = findViewById(R.id.sc_switch_notify_center);

        tvTitle.setText(R.string.sc_text_setting_notification_message_message);

        // The cast requires the title bar's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTitleBar.getLayoutParams();
        // Height is a bare 50dp for isSelfie or pre-Lollipop devices; otherwise the status bar
        // height is added on top, so the bar also spans that strip.
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = UIUtils.dp2px(this, 50.0F);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50.0F) + getStatusBarHeight();
        }
        rlTitleBar.setLayoutParams(layoutParams);

        // 信息新消息通知
        mSwitchNewMsg.setChecked(PushManager.getMessageNotificationSwitch(this));
        // 信息预览
        mSwitchMsgPreview.setChecked(PushManager.getNotificationCenterSwitch(this));
        // Listeners are attached after the setChecked calls above; attaching them first would fire
        // the save callbacks with the values just read.
        initListener();
    }

    @Override
    protected void initData2() {

    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every toggle, on or off, is written at once; there is no confirm or undo step.
        mSwitchNewMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMessageNotificationSwitch(NotificationSettingActivity.this.getApplicationContext(), isChecked);
            }
        });

        mSwitchMsgPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveNotificationCenterSwitch(NotificationSettingActivity.this.getApplicationContext(), isChecked);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle hook records its time before calling super, so the recorded moment comes
        // before the superclass work.
        AppStartTrace.setLauncherActivityOnCreateTime(NotificationSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(NotificationSettingActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(NotificationSettingActivity.class.getName());
        super.onResume();
    }
}
