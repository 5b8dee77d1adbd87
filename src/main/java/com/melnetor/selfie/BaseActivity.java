/*
 * Every subclass gets a Handler on the main looper that routes its messages to the overridable
 * handleMessage. handleMessage already handles finishing, a toast and running a Runnable. onCreate
 * stores the application context in the shared AppConfig the first time any screen is created.
 * onPostCreate forces a left-to-right layout when a subclass set the flag before that point.
 * Subclasses pass activity results meant for the purchase fragment on through
 * onLifeFragmentOnActivityResult.
 */
package com.melnetor.selfie;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * The base of the selfie app's screens: the app config, a main-thread Handler whose messages go
 * to handleMessage, starting and finishing without animation, and the hand-over of activity
 * results to the billing fragment.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Finish the screen.
     */
    private static final int MSG_FINISH = 4098;
    /**
     * Show the string resource arg1 as a toast.
     */
    private static final int MSG_TOAST = 4100;
    /**
     * Run the Runnable in obj.
     */
    private static final int MSG_RUN = 4101;

    /**
     * The process-wide AppConfig instance, shared by every screen.
     */
    protected AppConfig mConfig = AppConfig.getInstance();
    /**
     * Keeps the layout left to right even in a right-to-left language.
     */
    protected boolean mBooleanAlwaysLTRLayout = false;
    /**
     * Messages sent from any thread are handled on the UI thread; subclasses send the MSG_ codes
     * or their own and override handleMessage.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first screen fills it, with the application context rather than the activity.
        if (mConfig.appContext == null) {
            mConfig.appContext = getApplicationContext();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read in onPostCreate, so a subclass must set the flag during its onCreate.
        if (mBooleanAlwaysLTRLayout) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FINISH:
                finish();
                break;
            case MSG_TOAST:
                // arg1 must be a string resource id, since the int overload of makeText resolves
                // it as one.
                Toast.makeText(this, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            case MSG_RUN:
                ((Runnable) msg.obj).run();
                break;
            // Unknown codes are ignored here; subclasses handle their own codes in an override.
            default:
                break;
        }
    }

    public void startActivityWithoutAnim(Intent intent) {
        startActivity(intent);
        // Zero for both animations turns off the enter and exit transition; it must follow
        // startActivity or finish.
        overridePendingTransition(0, 0);
    }

    public void finishWithoutAnim() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Removes the screen's ads; screens that show ads override it.
     */
    public void clearAdView() {
    }

    /**
     * Hands an activity result to the billing fragment that a purchase dialog added, so a
     * purchase started from this screen completes.
     */
    protected void onLifeFragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Looked up by the tag AppConfig gives for the purchase lock; when no such fragment was
        // added the result is dropped.
        Fragment fragment = getFragmentManager().findFragmentByTag(AppConfig.getResourcePurchaseLockSpkey());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
