/*
 * Acts as an invisible go-between that starts the login flow as soon as it is created and closes
 * itself once that flow returns. On a successful login it opens MatchActivity and passes the login
 * result data on to its own caller. On any other result it just finishes; either way it closes
 * without a transition animation.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.vote.MatchActivity;

public class LoginProxyActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to pick out the login result.
     */
    private final int REQUEST_CODE_LOGIN = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.LoginProxyActivity");
        super.onCreate(savedInstanceState);
        SelfieRouterInterface.jumpToLoginActivity(this, REQUEST_CODE_LOGIN);
    }

    /**
     * No layout is set; the activity only forwards between screens.
     */
    @Override
    protected void initContent() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData2() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            startActivityForResult(new Intent(getApplicationContext(), MatchActivity.class), 0);
            setResult(Activity.RESULT_OK, data);
        }
        finishWithoutAnim();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.LoginProxyActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.LoginProxyActivity");
        super.onStart();
    }
}
