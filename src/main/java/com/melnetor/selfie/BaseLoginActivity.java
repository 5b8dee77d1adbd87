/*
 * onCreate reads the current user from LoginManager and registers the screen on the default
 * EventBus. onDestroy unregisters it, so posted UserInfo events reach only live screens.
 * handleLoginUserInfo keeps mUserInfo current, and the avatar and navigation helpers read it or
 * their arguments and route through the Router by path.
 */
package com.melnetor.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.login.UserInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.selfie.route.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of screens that show the signed-in user (home, beauty-contest work): the user, the
 * avatar, the user centre and other users' pages. A sign-in posted on the EventBus reaches
 * onEventBusLoginAttached.
 */
public class BaseLoginActivity extends BaseActivity {
    /**
     * The signed-in user, or null.
     */
    protected UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        // EventBus registration needs at least one @Subscribe method, and onEventBusLoginAttached
        // supplies it for every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered while the screen is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A user signed in; screens override this to update themselves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLoginAttached(UserInfo userInfo) {
    }

    /**
     * Takes the user as the signed-in one.
     */
    protected void handleLoginUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Draws the signed-in user's first head image, round, into the view; the default picture while
     * it loads, on failure and when nobody is signed in.
     */
    protected void showUserAvatar(ImageView view, int defaultResId) {
        // getHeadImageUrl(0) is the first head image; a null user and an empty url both fall back
        // to the default picture directly.
        String url = mUserInfo == null ? null : mUserInfo.getHeadImageUrl(0);
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultResId);
            return;
        }
        // circleCropTransform makes the round shape, and the same default serves as placeholder
        // and error picture.
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(defaultResId).error(defaultResId))
                .into(view);
    }

    /**
     * Opens the user centre, the signed-in user's profile page. The flag says the home screen asks;
     * the page reads the user from the account store itself.
     */
    protected void openUserCenter(UserInfo userInfo, boolean fromHome) {
        // Stores the user first, so this screen's mUserInfo matches the profile page opened next.
        handleLoginUserInfo(userInfo);
        Router.getInstance().build("challenge/user/profile").exec(this);
    }

    /**
     * Opens another user's page, the list of that user's works, with the user's name, gender,
     * head image and id (extras "name", "gender", "head", "uid") and any further extras.
     */
    protected void openUserProfile(String name, int gender, String head, String uid, Bundle extras) {
        Router.Builder builder = Router.getInstance().build("personalworklist")
                .putExtra("name", name).putExtra("gender", gender).putExtra("head", head).putExtra("uid", uid);
        if (extras != null) {
            // The Bundle is wrapped in an Intent to hand it to the builder, after the four named
            // values.
            builder.putExtras(new Intent().putExtras(extras));
        }
        builder.exec(this);
    }
}
