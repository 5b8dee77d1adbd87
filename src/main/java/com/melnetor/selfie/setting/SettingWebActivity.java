/*
 * Lets the settings open a web page by route with just a URL extra and a title extra, turning them
 * into the info object that the base web screen takes.
 */
package com.melnetor.selfie.setting;

import android.content.Intent;
import android.os.Bundle;

import com.cydelor.challenge.base.WebViewActivity;

/**
 * The web page screen of the settings and notices (route "SettingWebActivity"): the dating
 * module's WebViewActivity, given its page by the extras "http" (the URL) and "text" (the title).
 */
public class SettingWebActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An intent that already carries the info object is passed through as it is.
        if (!intent.hasExtra(PARAM_KEY_ACTIVITY_INFO)) {
            ActivityBundleInfo info = new ActivityBundleInfo();
            String url = intent.getStringExtra("http");
            String title = intent.getStringExtra("text");
            // Missing extras become empty strings, so the info fields are never null.
            info.url = url == null ? "" : url;
            info.title = title == null ? "" : title;
            intent.putExtra(PARAM_KEY_ACTIVITY_INFO, info);
        }
        // The info is put on the intent before super.onCreate runs, so it is there when the base
        // screen starts.
        super.onCreate(savedInstanceState);
    }
}
