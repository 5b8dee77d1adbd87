/*
 * Receives one of the two outcomes of a user-info request; the caller running the request decides
 * which, and with what code.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

public interface GetUserInfoCallback {
    void onSuccess(UserInfo userInfo);

    /**
     * @param code the server code (301 token invalid), or -1 for an empty answer or a network error
     */
    void onFail(String msg, int code);
}
