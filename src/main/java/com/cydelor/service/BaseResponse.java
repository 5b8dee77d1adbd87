/*
 * Holds a server answer as raw JSON text that the subclass parses. mStatus stays -1 unless
 * parseResponse sets it, so an unparsed answer counts as a failure.
 */
package com.cydelor.service;

/**
 * A server answer kept as JSON text and parsed on demand by the subclass; mStatus 0 means
 * success.
 */
public abstract class BaseResponse {
    protected String mJson;
    protected boolean mParsed = false;
    protected int mStatus = -1;

    public BaseResponse(String json) {
        mJson = json;
    }

    protected abstract void parseResponse();

    public boolean isSuccess() {
        parseResponse();
        return mStatus == 0;
    }
}
