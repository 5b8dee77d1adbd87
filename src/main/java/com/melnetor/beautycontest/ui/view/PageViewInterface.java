/*
 * The detail screen's callbacks, fed by DetailWksPagePresenterImpl's report and delete replies.
 */
package com.melnetor.beautycontest.ui.view;

/**
 * What the beauty-contest screens hear from the contest server, on the main thread.
 */
public class PageViewInterface {

    public interface IDetailPageView {
        /**
         * Fires when a delete answers code 301.
         */
        void onTokenInvalid();

        /**
         * The report was taken (true) or not.
         */
        void reportInvalid(boolean status);
    }
}
