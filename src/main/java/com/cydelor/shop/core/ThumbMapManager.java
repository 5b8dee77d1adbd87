/*
 * Declares the callback that a stamp category's download reports to: the list of stamp folders on
 * success, or a failure with no detail.
 */
package com.cydelor.shop.core;

import java.util.List;

/**
 * Holds the callback of a stamp category's download (see StampResManager).
 */
public class ThumbMapManager {

    public interface OnLoadThumbMapListener {
        /**
         * The category's stamps are in place; the list holds their folders.
         */
        void onLoadThumbMapSucceed(List<String> thumbsGroup);

        void onLoadThumbMapFailed();
    }
}
