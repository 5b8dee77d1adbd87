/*
 * Pushes an edited UserInfo to the server in up to two asynchronous steps and reports the outcome
 * once through the listener. updateServer first compares the edit with the account held by
 * UserManager; identical JSON ends in onCancel. Changed or unknown head images go through
 * editHeadImagePost, whose reply replaces the image list before editUserInfoPost sends the
 * profile. Every failure path goes through fail, and each callback receives the same mutated
 * mUserInfo.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends an edited copy of my account to the server: first the head images when they changed
 * (local files are uploaded, the server answers the new list of URLs), then the profile.
 */
public class UserInfoEditServer {

    public interface OnUserInfoServerListener {
        /**
         * The account as the server now holds it.
         */
        void onUserInfoUpdateSuccess(UserInfo userInfo);

        /**
         * @param userInfo the account with what was saved before the failure
         * @param response the server's answer to the profile, null when none came
         */
        void onUserInfoUpdateFailure(UserInfo userInfo, UserInfoResponse response);

        /**
         * Nothing was changed, so nothing was sent.
         */
        void onCancel();
    }

    private final UserInfo mUserInfo;
    private final OnUserInfoServerListener mListener;

    /**
     * null without a user.
     */
    public static UserInfoEditServer newInstance(UserInfo userInfo, OnUserInfoServerListener listener) {
        if (userInfo == null) {
            return null;
        }
        return new UserInfoEditServer(userInfo, listener);
    }

    private UserInfoEditServer(UserInfo userInfo, OnUserInfoServerListener listener) {
        mUserInfo = userInfo;
        mListener = listener;
    }

    public void updateServer() {
        UserInfo stored = UserManager.getInstance().getMyAccount();
        // Comparing the JSON forms compares every serialized field at once, so any difference at
        // all goes on to the server.
        if (stored != null && JsonUtils.toJsonString(stored).equals(JsonUtils.toJsonString(mUserInfo))) {
            if (mListener != null) {
                mListener.onCancel();
            }
            return;
        }
        // With no stored account there is nothing to compare against, so the images are always
        // sent first.
        if (stored == null || headImagesChanged(stored)) {
            UserProfileManager.editHeadImagePost(mUserInfo, new UserProfileManager.OnEditHeadImageCallback() {
                @Override
                public void onFailure() {
                    fail(null);
                }

                @Override
                public void onSucceed(ResultImageList result) {
                    if (result == null || !result.isSuccess() || result.d == null) {
                        fail(null);
                        return;
                    }
                    // The copy is taken before the list is cleared, because each sent entry must
                    // be paired with the returned URL at the same position.
                    List<String> sent = new ArrayList<>(mUserInfo.getHeadImageList());
                    mUserInfo.getHeadImageList().clear();
                    mUserInfo.getHeadImageList().addAll(result.d);
                    // Pairs by index: if sent was [local path, URL] and the server answers [url1,
                    // url2], url1 maps back to the local path. Extra entries on either side are
                    // ignored.
                    for (int i = 0; i < sent.size() && i < result.d.size(); i++) {
                        if (!isUrl(sent.get(i))) {
                            mUserInfo.headImageMap.put(result.d.get(i), sent.get(i));
                        }
                    }
                    // The count follows the server's list, not the list that was sent.
                    mUserInfo.headImgNum = result.d.size();
                    // The profile is posted only after the images succeed, so it carries the
                    // server URLs.
                    editUserInfo();
                }
            });
        } else {
            editUserInfo();
        }
    }

    private void editUserInfo() {
        UserProfileManager.editUserInfoPost(mUserInfo, new UserProfileManager.OnEditUserInfoCallback() {
            @Override
            public void onFailure() {
                fail(null);
            }

            @Override
            public void onSucceed(UserInfoResponse result) {
                if (result != null && result.isSuccess()) {
                    if (mListener != null) {
                        mListener.onUserInfoUpdateSuccess(mUserInfo);
                    }
                } else {
                    fail(result);
                }
            }
        });
    }

    private void fail(UserInfoResponse response) {
        if (mListener != null) {
            mListener.onUserInfoUpdateFailure(mUserInfo, response);
        }
    }

    private boolean headImagesChanged(UserInfo stored) {
        // A different order or length counts as a change. An identical list still counts if it
        // holds a local file, because that file has not been uploaded.
        if (!mUserInfo.getHeadImageList().equals(stored.getHeadImageList())) {
            return true;
        }
        for (String image : mUserInfo.getHeadImageList()) {
            if (!isUrl(image)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUrl(String image) {
        // Case is ignored, so "HTTPS" also counts as a URL; null counts as local.
        return image != null && image.toLowerCase().startsWith("http");
    }
}
