/*
 * Stand-in for the maker's ad SDK (not served by any registry): the views of the app's layout that a
 * loaded native ad would fill.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

public class ViewBinder {
    final View mainView;
    final Activity activity;
    final int titleId;
    final int iconImageId;
    final int mainLayoutId;
    final int textId;
    final int callToActionId;
    final int privacyInfoLayoutId;

    private ViewBinder(Builder builder) {
        mainView = builder.mainView;
        activity = builder.activity;
        titleId = builder.titleId;
        iconImageId = builder.iconImageId;
        mainLayoutId = builder.mainLayoutId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        privacyInfoLayoutId = builder.privacyInfoLayoutId;
    }

    public static class Builder {
        private final View mainView;
        private Activity activity;
        private int titleId;
        private int iconImageId;
        private int mainLayoutId;
        private int textId;
        private int callToActionId;
        private int privacyInfoLayoutId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mainLayoutId(int id) {
            mainLayoutId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder privacyInfoLayoutId(int id) {
            privacyInfoLayoutId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
