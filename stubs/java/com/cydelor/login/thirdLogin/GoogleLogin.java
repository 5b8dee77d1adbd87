/*
 * Stand-in for Google sign-in (Play services' sign-in is not served as a jar). No Google screen
 * is opened: login() reports, on the main thread and through LoginHelper as the real one does,
 * the sign-in of the one account that stubs/signin.properties or the system property stubs.signin.account
 * names (see SignInSetting), or the user's cancel when no account is set.
 */
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.login.LoginHelper;

public class GoogleLogin {
    /**
     * Nothing to set up: no screen of the third party is ever opened.
     */
    public void init(Activity activity) {
    }

    public void login() {
        final String account = SignInSetting.account();
        Log.i("SignIn", "Google sign-in: " + (account == null ? "cancel (no account set)" : account));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    LoginHelper.getInstance().onLoginSuccess(SignInSetting.profile(account, 2));
                } else if (LoginHelper.loginCallback != null) {
                    LoginHelper.loginCallback.cancel();
                }
            }
        });
    }

    /**
     * No Google screen is ever opened, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void logoutGoogle(Activity activity) {
        Log.i("SignIn", "Google sign-out");
    }
}
