/*
 * Base result of a shop server call. rc starts at -1, and only an rc of 0 counts as a successful
 * connection. toString prints rc and message for logging.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

/**
 * This is a base response model
 */
public class BaseResponseV1 implements Serializable {
    private static final String SUCCESS = "SUCCESS";
    int rc = -1;
    String message;

    @Override
    public String toString() {
        return "rc = " + rc + ", message = " + message;
    }

    public int getRc() {
        return rc;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConnectSuccessful() {
        return rc == 0;
    }
}
