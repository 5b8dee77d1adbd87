/*
 * Stand-in for the maker's ad SDK (not served by any registry): why a load failed.
 */
package com.cydelor.ad;

public class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
