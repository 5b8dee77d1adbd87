/*
 * Builds the login API client and the request signature that its signed calls carry in the sign
 * header.
 */
package com.cydelor.login.server;

import android.content.Context;

import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;

public class LoginRetrofitManager {

    private static final String HOST_HTTP = "http://api.example/social/";

    public static LoginServiceAPI getInstance() {
        // Calls RetrofitManager.newInstance and create on every call rather than keeping an
        // instance here.
        return RetrofitManager.newInstance(HOST_HTTP).create(LoginServiceAPI.class);
    }

    /**
     * MD5 of "/selfie" (or "/social" in the chat app) + path + "?token=" + token, as
     * UserManager.sign; null without a token.
     */
    public static String sign(Context context, String path, String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        // Example: in the selfie app, path /userApi/logout and token abc give
        // /selfie/userApi/logout?token=abc, which is then hashed.
        String prefix = VersionManager.isSelfie(context) ? "/selfie" : "/social";
        return RetrofitManager.getMD5(prefix + path + "?token=" + token);
    }
}
