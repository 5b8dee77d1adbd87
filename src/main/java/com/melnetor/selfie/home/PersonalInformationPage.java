/*
 * Wires the home screen's avatar view to the listener. A tap calls gotoPersonalWork, and every
 * onResume has the listener redraw the avatar. The first onResume that finds VIP ads on, when they
 * were off at construction, calls clearAdView, and only once.
 */
package com.melnetor.selfie.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

/**
 * The user's corner of the home screen: the avatar, which opens the user centre, redrawn on every
 * return to the home screen. A return as a new subscriber also takes the ads off the home screen.
 */
public class PersonalInformationPage {
    private final ImageView mUserView;
    private final PersonalNotificationListeren mListener;
    /**
     * True once the ads are gone, or when VIP ads were already on when the page was built; the
     * constructor overwrites this initial false.
     */
    private boolean mAdsCleared = false;

    public interface PersonalNotificationListeren {
        void gotoPersonalWork();

        void clearAdView();

        void updateUserView(ImageView userView);
    }

    public PersonalInformationPage(Activity activity, PersonalNotificationListeren listener) {
        mListener = listener;
        mUserView = (ImageView) activity.findViewById(R.id.iv_home_page_user);
        mUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.gotoPersonalWork();
            }
        });
        mAdsCleared = AppConfig.getInstance().isVipAds();
    }

    public void onResume() {
        mListener.updateUserView(mUserView);
        if (!mAdsCleared && AppConfig.getInstance().isVipAds()) {
            mAdsCleared = true;
            mListener.clearAdView();
        }
    }

    /**
     * The page holds nothing that a back press closes.
     */
    public boolean onBackPressed() {
        // Returning false leaves the back press to the caller.
        return false;
    }
}
