/*
 * Wraps the user-profile endpoints of the challenge server and the login server in static helpers
 * that each build signed request parameters, send one asynchronous Retrofit call and report back
 * through a small callback interface. The request signature always comes from UserManager.sign,
 * applied to the path of the endpoint being called. Several methods read the logged-in account
 * from UserManager, either to compare edited fields or to supply the uid and token. Every network
 * result reaches the caller only through the callback, so nothing is returned directly. A null
 * callback is tolerated by every method except getUserHobbies.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.model.BeLikedNum;
import com.cydelor.challenge.server.response.CommonResponse;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.userprofile.Tags;
import com.cydelor.service.retrofit.HttpParameterBuilder;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.model.Hobbies;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileManager {

    public interface OnSettingCallback {
        void onFailure(int code, String msg);
        void onSucceed(boolean show);
    }

    /**
     * Receives the outcome of editUserInfoPost; onFailure carries no detail, so transport errors
     * and a null user look the same to the caller.
     */
    public interface OnEditUserInfoCallback {
        void onFailure();
        void onSucceed(UserInfoResponse result);
    }

    public interface OnEditHeadImageCallback {
        void onFailure();
        void onSucceed(ResultImageList result);
    }

    public interface OnImageCallback {
        void onFailure();
        void onSucceed(List<String> images);
    }

    /**
     * Delivers a single count; both like-count methods report 0 for an empty value rather than
     * failing.
     */
    public interface OnUserInfoLikeNumCallback {
        void onFailure();
        void onSucceed(long likeNum);
    }

    /**
     * Sends nothing when UserInfoEditServer.newInstance returns null; otherwise updateServer does
     * the work and reports through the listener.
     */
    public static void updateUserInfo(UserInfo user, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer serverOperator = UserInfoEditServer.newInstance(user, listener);
        if (serverOperator != null) {
            serverOperator.updateServer();
        }
    }

    /**
     * Sends only the fields that need sending: optional fields are left out when unset or
     * unchanged, and the request is multipart so list fields travel as JSON strings.
     */
    public static void editUserInfoPost(UserInfo user, final OnEditUserInfoCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        HttpParameterBuilder builder = HttpParameterBuilder.newBuilder()
                .addParameter("uid", user.uid)
                .addParameter("sign", UserManager.sign("/snsUserApi/edit"))
                .addParameter("userName", user.userName);

        // Long.MIN_VALUE marks a birth time that was never set, so the field is left out instead
        // of sending that value.
        if (user.birthTime != Long.MIN_VALUE) {
            builder.addParameter("birthTime", String.valueOf(user.birthTime));
        }

        // Only 1 and 2 are sent; any other gender value, such as 0, leaves the server's current
        // value untouched.
        if (user.gender == 1 || user.gender == 2) {
            builder.addParameter("gender", String.valueOf(user.gender));
        }

        // The stored account is the baseline: education and work are sent only when their JSON
        // differs from what the account already holds. An empty edited list is never sent, so
        // clearing a list has no effect through this path.
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        String eduEditInfo = JsonUtils.listToJsonString(user.educations);
        String eduDb = JsonUtils.listToJsonString(userInfo.educations);
        if (!StringUtils.isEmpty(eduEditInfo)) {
            if (!eduEditInfo.equals(eduDb)) {
                builder.addParameter("education", eduEditInfo, true);
            }
        }

        String workEditInfo = JsonUtils.listToJsonString(user.works);
        String workDb = JsonUtils.listToJsonString(userInfo.works);
        if (!StringUtils.isEmpty(workEditInfo)) {
            if (!workEditInfo.equals(workDb)) {
                builder.addParameter("work", workEditInfo, true);
            }
        }

        // Likes are paired index by index with their status into Tags, e.g. likes ["a","b"] with
        // statuses [s0,s1] gives [Tags(a,s0), Tags(b,s1)]. When the two lists differ in size, or
        // status is null, likeTags is left out entirely. A null likes list instead sends an empty
        // likeTags.
        if (user.likes != null) {
            if (user.likeTagStatus != null && user.likes.size() == user.likeTagStatus.size()) {
                List<Tags> likesTagsList = new ArrayList<>();
                for (int i = 0; i < user.likes.size(); i++) {
                    Tags tag = new Tags(user.likes.get(i), user.likeTagStatus.get(i));
                    likesTagsList.add(tag);
                }
                builder.addParameter("likeTags", JsonUtils.listToJsonString(likesTagsList), true);
            }
        } else {
            builder.addParameter("likeTags", "", true);
        }

        builder.addParameter("description", user.description, true);

        // Keeps only hobbies with at least one selected tag, and only those tags. For example, a
        // hobby with tags [a selected, b not] becomes a clone holding [a], and a hobby with
        // nothing selected is dropped. The filtered list is assigned to the clone, not to the
        // entry in user.mHobbies. With no hobbies at all, categoryTags is left out.
        if (user.mHobbies != null && user.mHobbies.size() > 0) {
            List<Hobbies> mHobbiesList = new ArrayList<>();
            for (Hobbies hobbies : user.mHobbies) {
                List<Hobbies.Tags> mTagList = new ArrayList<>();
                for (Hobbies.Tags tags : hobbies.mTagsList) {
                    if (tags.selected) {
                        mTagList.add(tags);
                    }
                }
                if (mTagList.size() > 0) {
                    Hobbies hobby = hobbies.clone();
                    hobby.mTagsList = mTagList;
                    mHobbiesList.add(hobby);
                }
            }
            builder.addParameter("categoryTags", JsonUtils.listToJsonString(mHobbiesList), true);
        }

        List<MultipartBody.Part> partList = builder.bulider();
        // The body goes to onSucceed without a success check, so it is the caller's job to inspect
        // it. Retrofit gives a null body for non-2xx responses.
        ChallengeRetrofitManager.getInstance().editUserInfo(partList).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                LogUtils.logNetData(response);
                if (callback != null) {
                    callback.onSucceed(response.body());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("userinfo onFailure: %s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void editHeadImagePost(UserInfo user, OnEditHeadImageCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // local files are uploaded, http(s) entries are sent back as urls
        final int MAX_SIZE = 6;
        String[] mImageFile = new String[MAX_SIZE];
        String[] mImageUrl = new String[MAX_SIZE];
        for (int i = 0; i < MAX_SIZE && user.getHeadImageList() != null; i++) {
            if (i >= user.getHeadImageList().size()) {
                break;
            }
            String imgPath = user.getHeadImageList().get(i);
            if (TextUtils.isEmpty(imgPath)) continue;
            if (imgPath.toLowerCase().startsWith("http")) {
                mImageUrl[i] = imgPath;
            } else {
                mImageFile[i] = imgPath;
            }
        }

        // All twelve keys are always added, including null slots; how a null value is treated is
        // up to HttpParameterBuilder.
        HttpParameterBuilder builder = HttpParameterBuilder.newBuilder()
                .addParameter("uid", user.uid)
                .addParameter("sign", UserManager.sign("/snsUserApi/editHeadImage"))
                .addImage("file_0", mImageFile[0])
                .addImage("file_1", mImageFile[1])
                .addImage("file_2", mImageFile[2])
                .addImage("file_3", mImageFile[3])
                .addImage("file_4", mImageFile[4])
                .addImage("file_5", mImageFile[5])
                .addParameter("url_0", mImageUrl[0])
                .addParameter("url_1", mImageUrl[1])
                .addParameter("url_2", mImageUrl[2])
                .addParameter("url_3", mImageUrl[3])
                .addParameter("url_4", mImageUrl[4])
                .addParameter("url_5", mImageUrl[5]);

        List<MultipartBody.Part> partList = builder.bulider();
        ChallengeRetrofitManager.getInstance().editHeadImage(partList).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.logNetData(response);
                if (callback != null) {
                    // As in editUserInfoPost, the body is passed on unchecked and may be null.
                    callback.onSucceed(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("headimage onFailure: %s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Lists head images for the logged-in account only. Without an account it fails at once and
     * makes no request. The signed path includes the type.
     */
    public static void getHeadImgList(String type, final OnImageCallback callback) {
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        if (userInfo == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        ChallengeRetrofitManager.getInstance().getHeadImgList(type, userInfo.uid, UserManager.sign("/userApi/listHeadImg/" + type)).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultImageList body = response.body();
                    // A null body, from an HTTP error or an unparsable response, counts as failure
                    // just like a server-side isSuccess of false.
                    if (body != null && body.isSuccess()) {
                        callback.onSucceed(body.d);
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Delegates with type also used as the uid argument.
     */
    public static void getGalleryImgList(String type, final String sign, final OnImageCallback callback) {
        getGalleryImgList(type, type, sign, callback);
    }

    public static void getGalleryImgList(String type, String uid, final String sign, final OnImageCallback callback) {
        // The uid and type are sent as given, with a fresh signature for the listChallengeThumb
        // path. The sign parameter is not read here.
        ChallengeRetrofitManager.getInstance().getGalleryImgList(type, uid, UserManager.sign("/snsUserApi/listChallengeThumb/" + type)).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultImageList body = response.body();
                    if (body == null || !body.isSuccess()) {
                        callback.onFailure();
                    } else {
                        callback.onSucceed(response.body().d);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.v("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 获取个人信息(从UserServer)
     */
    public static void getUserInfo(Activity activity, GetUserInfoCallback callback) {
        LanrovoLoginManager.getUserInfoFromServer(activity, callback);
    }

    /**
     * 获取获取他人的信息(从UserServer)
     */
    public static void getOtherUserInfo(Context context, String otherUid, GetUserInfoCallback callback) {
        // When nobody is logged in, null uid and token are passed through to the login manager.
        UserInfo myInfo = UserManager.getInstance().getMyAccount();
        String myUid = null, myToken = null;
        if (myInfo != null) {
            myUid = myInfo.uid;
            myToken = myInfo.token;
        }

        LanrovoLoginManager.getOtherUserInfo(context, otherUid, myUid, myToken, callback);
    }

    /**
     * 获取获取被点赞数(从ChallengeServer)
     */
    public static void getUserBeLikedNum(Context context, String uid, final OnUserInfoLikeNumCallback callback) {
        // The uid is sent only when non-empty, and unread=true is always sent.
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            hashMap.put("uid", uid);
        }
        hashMap.put("unread", "true");
        ChallengeRetrofitManager.getInstance().getUserInfoLikeNum(UserManager.sign("/snsUserApi/beLikedNumV2"), hashMap).enqueue(new Callback<CommonResponse<BeLikedNum>>() {
            @Override
            public void onResponse(Call<CommonResponse<BeLikedNum>> call, Response<CommonResponse<BeLikedNum>> response) {
                long likedNum = 0;
                CommonResponse<BeLikedNum> beLikedNumCommonResponse = response.body();
                if (beLikedNumCommonResponse != null && beLikedNumCommonResponse.isSuccess()) {
                    LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                    // The gender setting is read when the response arrives, not when the request
                    // is made. With male=3, female=5 and other=1, setting 1 gives 3, setting 2
                    // gives 5, and any other value gives the sum, 9.
                    switch (ConfigManager.getUserSetting(context).showMeGender) {
                        case 1:
                            likedNum = beLikedNumCommonResponse.data.male;
                            break;
                        case 2:
                            likedNum = beLikedNumCommonResponse.data.female;
                            break;
                        default:
                            likedNum = beLikedNumCommonResponse.data.other + beLikedNumCommonResponse.data.female + beLikedNumCommonResponse.data.male;
                            break;
                    }
                    if (callback != null) {
                        callback.onSucceed(likedNum);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<BeLikedNum>> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 获取获取被点赞数
     */
    public static void getUserInfoLikeNum(final String sign, String uid, final OnUserInfoLikeNumCallback callback) {
        // The first argument is the caller's sign and the second is the freshly signed beLikedNum
        // path. The uid parameter is not sent.
        ChallengeRetrofitManager.getInstance().getUserInfoLikeNum(sign, UserManager.sign("/snsUserApi/beLikedNum")).enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultInfo result = response.body();
                    if (result != null && result.isSuccess()) {
                        try {
                            // The count comes back as a string: an empty string means 0, and text
                            // that isn't a number raises NumberFormatException.
                            long likeNum = TextUtils.isEmpty(result.d) ? 0L : Long.parseLong(result.d);
                            callback.onSucceed(likeNum);
                            // This return keeps the success path from falling through to onFailure
                            // below.
                            return;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // In debug builds this assertion flags a count that could not be
                            // parsed. Execution then falls through to onFailure.
                            DebugUtils.Assert(false);
                        }
                    }

                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {
                LogUtils.v("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface OnHobbiesCallback {
        void onFailure();
        void onSucceed(List<Hobbies> hobbies);
    }

    /**
     * The callback is required here and is called without a null check on every path. Both an
     * HTTP-level failure and a server-level isSuccess of false lead to onFailure.
     */
    public static void getUserHobbies(String sign, String uid, OnHobbiesCallback callback) {
        ChallengeRetrofitManager.getInstance().getAllHobbies(sign, UserManager.sign("/snsUserApi/interest/categoryTags")).enqueue(new Callback<CommonResponse<List<Hobbies>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<Hobbies>>> call, Response<CommonResponse<List<Hobbies>>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CommonResponse<List<Hobbies>> serverResponse = response.body();
                    if (serverResponse != null && serverResponse.isSuccess()) {
                        callback.onSucceed(serverResponse.data);
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<Hobbies>>> call, Throwable t) {
                callback.onFailure();
            }
        });
    }
}
