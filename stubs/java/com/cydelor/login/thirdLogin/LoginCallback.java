/*
 * Stand-in for the sign-in SDK (Facebook and Google sign-in are not served as jars): the callbacks
 * through which a sign-in and the server login that follows it end.
 */
package com.cydelor.login.thirdLogin;

import com.cydelor.login.UserInfo;

public interface LoginCallback {
    /**
     * The server accepted the sign-in; the user has a uid and a token.
     */
    void loginSuccess(UserInfo userInfo);

    /**
     * The third party signed the user in; the server login follows.
     */
    void loginThirdPartSuccess(UserInfo userInfo);

    /**
     * 1 init, 2 and 6 third party, 3 server, 4 not init, 5 network, 7 age.
     */
    void loginFail(int code, String message);

    void cancel();
}
