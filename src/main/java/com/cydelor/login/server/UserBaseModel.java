/*
 * Gson fills data according to the type argument of the Call that declares it, for example
 * LoginResultModel for login.
 */
package com.cydelor.login.server;

import java.io.Serializable;

/**
 * Envelope of the login and challenge APIs: {"code":int,"message":String,"data":T}.
 * code 200 is success; the callers read the other codes (301 token invalid, ...).
 */
public class UserBaseModel<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;

    public String message;

    public T data;
}
