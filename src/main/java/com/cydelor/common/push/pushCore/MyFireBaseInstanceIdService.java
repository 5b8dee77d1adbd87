/*
 * Receives Firebase instance-ID token refreshes, fetches the new token and passes it to
 * sendRegistrationToServer.
 */
package com.cydelor.common.push.pushCore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.common.utils.LogUtils;

/**
 * 接收Firebase token刷新
 */
public class MyFireBaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFireBaseInstanceIdService";

    @Override
    public void onTokenRefresh() {
        //获取token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the fact of a refresh is logged, not the token value.
        LogUtils.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

    }
}
