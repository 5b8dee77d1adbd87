/*
 * Stand-in for Facebook sign-in (the Facebook SDK is not served as a jar). No Facebook screen
 * is opened: login() reports, on the main thread and through LoginHelper as the real one does, the sign-in
 * of the one account that stubs/signin.properties or the system property stubs.signin.account
 * names (see SignInSetting), or the user's cancel when no account is set.
 */
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.login.LoginHelper;

public class FaceBookLogin {
    /**
     * Nothing to set up: no screen of the third party is ever opened.
     */
    public void init(Activity activity) {
    }

    /**
     * The size of the profile photo to ask for; the stand-in account has no photo.
     */
    public static void setImageSize(int width, int height) {
    }

    public void login() {
        final String account = SignInSetting.account();
        Log.i("SignIn", "Facebook sign-in: " + (account == null ? "cancel (no account set)" : account));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    LoginHelper.getInstance().onLoginSuccess(SignInSetting.profile(account, 1));
                } else if (LoginHelper.loginCallback != null) {
                    LoginHelper.loginCallback.cancel();
                }
            }
        });
    }

    /**
     * No Facebook screen is ever opened, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void logoutFacebook() {
        Log.i("SignIn", "Facebook sign-out");
    }
}
