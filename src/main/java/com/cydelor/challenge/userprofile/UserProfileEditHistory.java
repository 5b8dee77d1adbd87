/*
 * Keeps one shared, cloned copy of the signed-in user's account for profile editing. It answers
 * whether gender, birth time and the first head image are set and acceptable. A null copy means no
 * user is signed in: every check then returns false and setHeadImageIllegal does nothing. destory
 * drops the instance, so the next getInstance clones the account again.
 */
package com.cydelor.challenge.userprofile;

import android.text.TextUtils;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;

public class UserProfileEditHistory {
    private static UserProfileEditHistory mUserProfileInstance;
    private UserInfo mUserInfo;

    public static UserProfileEditHistory getInstance() {
        if (mUserProfileInstance == null) {
            mUserProfileInstance = new UserProfileEditHistory();
        }
        return mUserProfileInstance;
    }

    private UserProfileEditHistory() {
        updateUserInfo();
    }

    public void updateUserInfo() {
        // The illegal-head-image flag is read from the old copy before it is replaced and
        // reapplied afterwards, so refreshing from UserManager keeps it.
        boolean headImageIllegal = isHeadImageIllegal();
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo != null) {
            mUserInfo = mUserInfo.clone();
        }
        if (headImageIllegal) {
            setHeadImageIllegal(true);
        }
    }

    public boolean checkUserLoginStatus() {
        return mUserInfo != null;
    }

    public boolean isGenderInfoValid() {
        // Only gender codes 1 and 2 count as set.
        return checkUserLoginStatus() && (mUserInfo.gender == 2 || mUserInfo.gender == 1);
    }

    public boolean isBirthTimeInfoValid() {
        // 13 years in milliseconds
        long maxUserAgeValidTime = System.currentTimeMillis() - 410227200000L;
        // Long.MIN_VALUE marks an unset birth time.
        return checkUserLoginStatus() && mUserInfo.birthTime != Long.MIN_VALUE && mUserInfo.birthTime <= maxUserAgeValidTime;
    }

    public boolean isGenderAndBirthdayValid() {
        return isGenderInfoValid() && isBirthTimeInfoValid();
    }

    public boolean isHeadImageValid() {
        return checkUserLoginStatus() && !TextUtils.isEmpty(mUserInfo.getHeadImageUrl(0));
    }

    /**
     * The value 0 in illegalHeadImgIdx marks the first head image as illegal. Adding is skipped
     * when it is already present, and remove(Integer.valueOf(0)) removes the value 0 rather than
     * the element at index 0.
     */
    public void setHeadImageIllegal(boolean illegal) {
        if (checkUserLoginStatus()) {
            if (mUserInfo.illegalHeadImgIdx == null) {
                mUserInfo.illegalHeadImgIdx = new ArrayList<>();
            }
            if (illegal) {
                if (!mUserInfo.illegalHeadImgIdx.contains(0)) {
                    mUserInfo.illegalHeadImgIdx.add(0);
                }
            } else {
                if (mUserInfo.illegalHeadImgIdx.contains(0)) {
                    mUserInfo.illegalHeadImgIdx.remove(Integer.valueOf(0));
                }
            }
        }
    }

    public boolean isHeadImageIllegal() {
        return checkUserLoginStatus() && mUserInfo.illegalHeadImgIdx != null && mUserInfo.illegalHeadImgIdx.contains(0);
    }

    public UserInfo getEditUserInfo() {
        return mUserInfo;
    }

    public static void destory() {
        if (mUserProfileInstance != null) {
            mUserProfileInstance.mUserInfo = null;
        }
        mUserProfileInstance = null;
    }
}
