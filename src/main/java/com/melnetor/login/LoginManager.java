/*
 * Thin façade over LanrovoLoginManager. One eagerly created instance forwards login setup,
 * teardown, activity results, user lookups and logout to its static methods. The only additions
 * are a fixed 960 by 960 Facebook image size during init and a log line in getUserInfo.
 */
package com.melnetor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;
import com.cydelor.login.thirdLogin.LoginCallback;

/**
 * login 管理
 */

public class LoginManager {

    private static LoginManager mLoginManager = new LoginManager();

    private LoginManager(){}

    /**
     * Returns the instance built when the class loads, so every caller shares it.
     */
    public static LoginManager getIntance(){ return mLoginManager;}

    public void init(Activity context, LoginCallback mCallback){
        LanrovoLoginManager.init(context,mCallback);
        LanrovoLoginManager.setFaceBookImageSize(960, 960);
    }

    public void onDestroy(){
        LanrovoLoginManager.destroy();
    }

    /**
     * Forward the hosting Activity's onActivityResult here so LanrovoLoginManager receives the
     * result.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        LanrovoLoginManager.OnActivityResult(requestCode,resultCode,data);
    }


    public UserInfo getUserInfo(Activity context){
        UserInfo info = null;
        // Reads the stored user info from the asset store rather than the server; the log records
        // whether a non-null result came back, and that result is returned unchanged.
        info = LanrovoLoginManager.getUserInfoFromAsset(context);
        Log.e("LoginManager",""+(info!=null) );
        return info;
    }

    public void getMyUserInfo(Activity context,GetUserInfoCallback callback){
        LanrovoLoginManager.getUserInfoFromServer(context,callback);
    }

    public void getOtherUserInfo(Context mContext, String userId, String token, final String loginType, GetUserInfoCallback mCallback){
        LanrovoLoginManager.getOtherUserInfo(mContext,userId,token,loginType,mCallback);
    }

    public void logout(Activity context){
        LanrovoLoginManager.logout(context);
    }

}
