/*
 * Keeps the app server's copy of this device's Firebase registration token current. When Firebase
 * reports a refreshed token, the static firebaseToken cache is updated and the token is sent for
 * the logged-in user. The request runs asynchronously through Retrofit, and its result is only
 * logged.
 */
package com.cydelor.challenge.push.pushCore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FireBasePushInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "lanrovoPush";
    /**
     * Starts empty rather than null, so the equals check in onTokenRefresh never fails on a null
     * receiver.
     */
    public static String firebaseToken="";

    /**
     * Called when the InstanceID token is updated, including when it is first generated.
     */
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d(TAG, "Refreshed token: " + refreshedToken);
        // Only a non-empty token replaces the cache, yet the send below runs even for a null or
        // empty token.
        if (!StringUtils.isEmpty(refreshedToken) && !firebaseToken.equals(refreshedToken)){
            firebaseToken = refreshedToken;
        }
        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Sends the token to the app server for the logged-in user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        UserInfo userInfo = LanrovoLoginManager.getUserInfoFromAsset(getApplicationContext());
        if (userInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(userInfo.uid)) {
            return;
        }
        if (StringUtils.isEmpty(userInfo.token)) {
            return;
        }
        ChallengeAPIService challengeAPIService = ChallengeRetrofitManager.getInstance();
        // The request signature is built for the path "/chatApi/refreshChatToken". A body code of
        // 200 counts as success; any other code, a missing body or a network failure is only
        // logged.
        challengeAPIService.refreshToken(userInfo.uid, token, UserManager.getInstance().sign("/chatApi/refreshChatToken")).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code==200) {
                        LogUtils.d("message", "refresh token success");
                    }else{
                        LogUtils.d("message", "refresh token fail");
                    }
                } else {
                    LogUtils.d("message", "refresh token fail");
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.d("message", "refresh token fail");
            }
        });
    }

}
