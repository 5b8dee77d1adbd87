/*
 * Stand-in for the sign-in SDK (Facebook and Google sign-in are not served as jars): reads the
 * one account that the stand-in sign-in reports, from the system property stubs.signin.account or
 * else from the file stubs/signin.properties (key "account"), and makes its profile.
 */
package com.cydelor.login.thirdLogin;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

final class SignInSetting {
    static final String PROPERTY = "stubs.signin.account";
    static final String FILE = "stubs/signin.properties";

    private SignInSetting() {
    }

    /**
     * The account, or null when none is set.
     */
    static String account() {
        String account = System.getProperty(PROPERTY);
        if (account == null) {
            Properties file = new Properties();
            try (InputStream in = new FileInputStream(FILE)) {
                file.load(in);
                account = file.getProperty("account");
            } catch (IOException e) {
                account = null;
            }
        }
        return TextUtils.isEmpty(account) ? null : account.trim();
    }

    /**
     * The profile of the account, as the sign-in of the given type (1 Facebook, 2 Google) reports
     * it, with a new token for this sign-in.
     */
    static UserInfoFromThirdPart profile(String account, int type) {
        UserInfoFromThirdPart user = new UserInfoFromThirdPart();
        user.type = type;
        user.userId = account;
        int at = account.indexOf('@');
        user.username = at > 0 ? account.substring(0, at) : account;
        user.firstName = user.username;
        user.email = at > 0 ? account : null;
        user.thirdPartToken = UUID.randomUUID().toString();
        return user;
    }
}
