/*
 * Declares the login server's endpoints for Retrofit: form-encoded POSTs for login, failure
 * reports and logout, and GETs for the user's own and other users' profiles. Each method returns a
 * Call that the caller enqueues or executes. Every answer comes wrapped in UserBaseModel, whose
 * data holds the typed result. Retrofit builds each request from the annotations, so the names in
 * Field, Query and Path are the names the server receives.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The login API, relative to LoginRetrofitManager's base URL. Null values are left out of the
 * request. The signed calls carry header "sign" over the path that LoginHelper names.
 */
public interface LoginServiceAPI {

    /**
     * Int fields such as gender and platform are always sent, even when 0, because only null
     * values are left out; longitude, latitude and birthday go as strings formatted by the caller.
     */
    @FormUrlEncoded
    @POST("userApi/login")
    Call<UserBaseModel<LoginResultModel>> login(@Field("type") int type,
                                                @Field("userId") String userId,
                                                @Field("userName") String userName,
                                                @Field("displayName") String displayName,
                                                @Field("email") String email,
                                                @Field("phone") String phone,
                                                @Field("gender") int gender,
                                                @Field("photoUrl") String photoUrl,
                                                @Field("longitude") String longitude,
                                                @Field("latitude") String latitude,
                                                @Field("birthday") String birthday,
                                                @Field("location") String location,
                                                @Field("platform") int platform,
                                                @Field("hometown") String hometown,
                                                @Field("likes") String likes,
                                                @Field("fcmToken") String fcmToken,
                                                @Field("thirdPartToken") String thirdPartToken,
                                                @Field("appFlag") int appFlag);

    /**
     * The answer's data is a Boolean, and this call carries no sign header.
     */
    @FormUrlEncoded
    @POST("userApi/reportLoginFail")
    Call<UserBaseModel<Boolean>> reportLoginFail(@Field("language") String language,
                                                 @Field("uid") String uid,
                                                 @Field("type") int type,
                                                 @Field("code") int code,
                                                 @Field("reason") String reason,
                                                 @Field("app") String app,
                                                 @Field("networkType") int networkType);

    /**
     * UserBaseModel is used raw here, so data has no declared type.
     */
    @FormUrlEncoded
    @POST("userApi/logout")
    Call<UserBaseModel> logout(@Field("uid") String uid, @Header("sign") String sign);

    @GET("snsUserApi/index")
    Call<UserBaseModel<UserInfo>> getUserInfo(@Query("uid") String uid, @Header("sign") String sign);

    /**
     * The path value comes from otherUid, and Retrofit rejects a null path value; the caller's own
     * uid goes in the query.
     */
    @GET("snsUserApi/user/{otherUid}")
    Call<UserBaseModel<UserInfo>> getOtherUserInfo(@Path("otherUid") String otherUid,
                                                   @Query("uid") String myUid,
                                                   @Header("sign") String sign,
                                                   @Query("longitude") String longitude,
                                                   @Query("latitude") String latitude);
}
