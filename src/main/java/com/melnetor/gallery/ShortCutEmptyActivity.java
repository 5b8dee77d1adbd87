/*
 * Empty activity opened from a shortcut: it records its create, start and resume times in Firebase
 * Performance's app-start trace, asks the Router to open the "main" route with is_from_shortcut
 * set to true, and finishes at once.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.os.Bundle;

import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;

public class ShortCutEmptyActivity extends Activity {

    public static final String SHORT_CUT_EXTRA = "short_cut";
    public static final String KEY_GO_TO_GALLERY = "is_from_shortcut";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Timing is recorded before super.onCreate so the measured span covers the whole callback.
        AppStartTrace.setLauncherActivityOnCreateTime(ShortCutEmptyActivity.class.getName());
        super.onCreate(savedInstanceState);
        Router.getInstance().build("main")
                .putExtra(KEY_GO_TO_GALLERY, true).exec(this);
        // Finishing right after routing keeps this screen from showing or staying on the back
        // stack.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ShortCutEmptyActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ShortCutEmptyActivity.class.getName());
        super.onResume();
    }
}
