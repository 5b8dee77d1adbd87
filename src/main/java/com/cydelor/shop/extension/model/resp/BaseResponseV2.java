/*
 * Carries the server's result code and message; rc starts at -1 so a response that lacks rc reads
 * as failed.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

/**
 * Envelope of the shop's banner list: rc 0 is success.
 */
public class BaseResponseV2 implements Serializable {
    int rc = -1;
    String message;

    public int getRc() {
        return rc;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConnectSuccessful() {
        return rc == 0;
    }

    @Override
    public String toString() {
        return "rc = " + rc + ", message = " + message;
    }
}
