/*
 * Exposes the login module as static entry points, so apps call it without holding an instance.
 * init builds one LoginHelper for the given activity and stores the listener both here and in that
 * helper. The Facebook and Google login calls then delegate to the helper, and the host activity
 * must forward OnActivityResult here so the helper can route provider sign-in results. Logout,
 * reads of the stored user and server user fetches go straight to LoginHelper's static methods, so
 * they work whether or not init has run.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.GetUserInfoCallback;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.thirdLogin.FaceBookLogin;
import com.cydelor.login.thirdLogin.LoginCallback;

public class LanrovoLoginManager {
    /**
     * Both fields stay null until init. destroy clears only loginHelper, so loginCallback survives
     * and can still receive the "not init" failure below.
     */
    public static LoginHelper loginHelper;
    public static LoginCallback loginCallback;

    /**
     * init
     *
     * @param mActivity app mActivity
     * @param lis       login listener
     */
    public static void init(Activity mActivity, LoginCallback lis) {
        loginHelper = new LoginHelper(mActivity);
        loginHelper.setLoginListener(lis);
        loginCallback = lis;
        LogUtils.d(LoginHelper.TAG, "init login manager");
    }

    /**
     * set photo width and height
     *
     * @param width  width
     * @param height height
     */
    public static void setFaceBookImageSize(int width, int height) {
        FaceBookLogin.setImageSize(width, height);
    }

    /**
     * login faceBook
     *
     * @param appFlag login flag
     */
    public static void loginFaceBook(LoginAppFlag appFlag) {

        if (loginHelper != null) {
            loginHelper.loginFacebook(appFlag);

        } else {
            // Code 4 is reported when destroy cleared the helper. Before init there is no listener.
            if (loginCallback != null) {
                loginCallback.loginFail(4, "not init");
            }
        }
    }

    /**
     * loginGoogle  auth in google
     *
     * @param appFlag login flag
     */
    public static void loginGoogle(LoginAppFlag appFlag) {

        if (loginHelper != null) {
            loginHelper.loginGoogle(appFlag);

        } else {
            if (loginCallback != null) {
                loginCallback.loginFail(4, "not init");
            }
        }
    }

    /**
     * login out
     */
    public static void logout(Activity mActivity) {


        // Provider sign-out comes first, then the stored user is removed. LoginHelper.logout reads
        // that stored user to sign the server logout, so swapping these two calls would skip the
        // server request.
        LoginHelper.logout(mActivity);
        LoginHelper.removeUserInfo(mActivity);
    }
    public static void clearUserInfo(Context context){
        LoginHelper.removeUserInfo(context);
    }
    public static void removeToken(Context context){
        LoginHelper.removeToken(context);
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before init or after destroy are dropped without any callback.
        if (loginHelper != null) {
            loginHelper.OnActivityResult(requestCode, resultCode, data);
        }
    }

    public static UserInfo getUserInfoFromAsset(Context context) {
        return LoginHelper.loadUserInfo(context);
    }

    public static void getUserInfoFromServer(Activity mActivity, GetUserInfoCallback callback) {
        LoginHelper.fetchUserInfoFromServer(mActivity, callback);
    }

    public static void getOtherUserInfo(Context mActivity, String otherSnsUserUid,
                                        String mySnsUserUid, String loginToken,
                                        GetUserInfoCallback callback) {
        LoginHelper.fetchOtherUserInfoFromServer(mActivity, otherSnsUserUid, mySnsUserUid, loginToken,
                callback);
    }

    /**
     * 主动释放内存。
     */
    public static void destroy() {
        // Only this reference is cleared. LoginHelper.loginHelper and both listener fields keep
        // their values.
        loginHelper = null;
    }
}
