/*
 * Retrofit declaration of the app's HTTP endpoints, together with shared int constants for request
 * parameters and response codes. The endpoints cover recommendations, likes and cancels, profile
 * and photos, chat, purchased vouchers, random dating and user settings. ChallengeRetrofitManager
 * creates implementations of it against a chosen base URL. Each method returns a Call that the
 * caller executes or enqueues, often with NeedLoginCallback, which interprets the code field of
 * UserBaseModel bodies. Every method except the two multipart profile edits takes a
 * caller-computed sign header, and the user's uid travels as a query, form field or header
 * depending on the endpoint.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.BeLikedNum;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.ChatListResult;
import com.cydelor.challenge.server.model.FriendInfoResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.CommonResponse;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.vote.EnterDatingResponse;
import com.cydelor.login.model.Hobbies;
import com.cydelor.login.server.UserBaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChallengeAPIService {

    // 业务相关
    int FRIEND_LIST_TYPE_ALL = 0;
    /**
     * Values 0, 1 and 2 for the fType query of getFriendList.
     */
    int FRIEND_LIST_TYPE_IS_NEW = 1;
    int FRIEND_LIST_TYPE_CHAT_LIST = 2;
    /**
     * Values for the type query of cancel; LIKE_TYPE below reuses the numbers 1 and 2 under
     * different names, so the meaning depends on the endpoint the number is sent to.
     */
    int CANCEL_TYPE_LIKE = 1;                // 1: 点赞
    int CANCEL_TYPE_DISLIKE = 2;             // 2：唾弃
    int CANCEL_TYPE_SUPERLIKE = 3;            // 3: star
    int LIKE_TYPE_LIKE = 1;                // 喜欢
    int LIKE_TYPE_UNLIKE = 2;             // 不喜欢
    /**
     * Sent as the type query of topper; here 1 is the active state and 0 the cancel, the reverse
     * of CANCEL_TYPE's numbering.
     */
    int TOPPER_TYPE_TOP = 1;//置顶
    int TOPPER_TYPE_CANCEL = 0;//取消置顶
    /**
     * Values for the type form field of report.
     */
    int REPORT_TYPE_ILLEGAL = 0;          // 色情暴力
    int REPORT_TYPE_BAD = 1;              // 照片不好看
    int REPORT_TYPE_OTHER = 2;
    /**
     * Codes to compare with the code field of response bodies; NeedLoginCallback keeps its own
     * copies of 200 and 301 and also accepts 0 as success, so editing these does not change its
     * routing.
     */
    int RESPONSE_CODE_SUCCESS = 200;              // 请求成功
    int RESPONSE_CODE_TOKEN_INVALID = 301;        // token 失效
    int RESPONSE_CODE_NOT_FRIENDS = 401;          // 还不是朋友
    /**
     * Codes 1001 to 1004, like 401, 402 and 403, are neither 0, 200 nor 301, so NeedLoginCallback
     * hands them to onError with the body's message.
     */
    int RESPONSE_CODE_OUT_OF_USE = 1001;          // 额度超限
    int RESPONSE_CODE_HAS_LIKED = 1002;           // 已喜欢过
    int RESPONSE_CODE_INCOMPLETE_INFO = 1003;     // 不完善的信息
    int RESPONSE_CODE_ILLEGAL_PIC = 1004;         // 含有色情信息的图片
    int RESPONSE_CODE_CANCEL_DATING = 402;        // 匹配用户主动取消约聊or自动超时
    int RESPONSE_CODE_DATING_TIME_OVER = 403;          // 服务器自动取消匹配约聊
    /**
     * Values for the chatType form field of sendMessage.
     */
    int CHAT_TYPE_CHAT = 0;                // 正常聊天
    int CHAT_TYPE_DATING = 1;             // 约聊
    /**
     * Passed as the version query of getFriendList.
     */
    int CHAT_LIST_VERSION_CODE = 2;           // 1:返回单独列表，2：返回合并列表
    /**
     * Dating states numbered 0 to 3; they are a separate number space from the RESPONSE_CODE
     * values, so 1 here is not a response code.
     */
    int DATING_STATUS_WAITING = 0;
    int DATING_STATUS_SUCESS = 1;
    int DATING_STATUS_TIME_OVER = 2;
    int DATING_STATUS_CANCEL = 3;

    /**
     * An int of the kind the settingFlag parameters of modifyUserSetting and getUserSetting take.
     */
    int SETTING_FLAG_NEW = 1;
    /**
     * A string of the kind getRecommend's api-version header takes.
     */
    String RECOMMOND_API_VERSION = "v1";

    //get recommend
    @GET("snsActApi/recommend")
    Call<UserBaseModel<List<MatchUser>>> getRecommend(@Query("uid") String uid,
                                                      @Query("page") int page,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("longitude") String longitude,
                                                      @Query("latitude") String latitude,
                                                      @Query("startAge") int startAge,
                                                      @Query("endAge") int endAge,
                                                      @Query("gender") int gender,
                                                      @Query("countryCode") String countryCode,
                                                      @Query("distance") int distance,
                                                      @Header("sign") String sign,
                                                      @Header("api-version") String version);

    //favorite cancel
    @GET("snsActApi/cancel")
    Call<UserBaseModel<LikeResult>> cancel(@Query("type") int type,
                                           @Query("fUid") String fUid,
                                           @Query("uid") String uid,
                                           @Header("sign") String sign);

    //like
    @GET("snsActApi/like")
    Call<UserBaseModel<LikeResult>> like(@Query("type") int type,
                                         @Query("fUid") String fUid,
                                         @Query("uid") String uid,
                                         @Header("sign") String sign);

    //super like
    @GET("snsActApi/superLike")
    Call<UserBaseModel<LikeResult>> superLike(@Query("type") int type,
                                              @Query("fUid") String fUid,
                                              @Query("uid") String uid,
                                              @Header("sign") String sign);

    // get like stat info
    @GET("snsActApi/likeStat")
    Call<UserBaseModel<ChallengeInitResult>> initData(@Query("uid") String loginUid,
                                                      @Header("sign") String sign);


    //查询好友关系
    @GET("userApi/friendStatus")
    Call<UserBaseModel<FriendInfoResult>> getFriendInfo(@Query("uid") String myUid,
                                                        @Query("targetUid") String targetUid,
                                                        @Header("sign") String sign);

    //cancel match
    @GET("chatApi/cancelMatch")
    Call<UserBaseModel<String>> cancelMatch(@Query("fUid") String fUid,
                                            @Query("uid") String uid,
                                            @Query("cancelReason") String cancelReason,
                                            @Header("sign") String sign);


    //选择上传头像
    @GET("snsUserApi/sueHeadImg")
    Call<ResultInfo> sueHeadImg(@Query("uid") String uid,
                                @Query("url") String url,
                                @Header("sign") String sign);

    //v2版本
    @GET("snsUserApi/beLikedNumV2")
    Call<CommonResponse<BeLikedNum>> getUserInfoLikeNum(@Header("sign") String sign, @QueryMap Map<String, String> queryMap);

    /**
     * Overload of the V2 method above, chosen by argument types: this one sends uid as a single
     * query and returns an untyped ResultInfo, while V2 takes an arbitrary query map and returns a
     * typed CommonResponse.
     */
    @GET("snsUserApi/beLikedNum")
    Call<ResultInfo> getUserInfoLikeNum(@Query("uid") String uid,
                                        @Header("sign") String sign);

    //report
    @FormUrlEncoded
    @POST("userApi/report")
    Call<UserBaseModel<String>> report(
            @Field("type") int type,
            @Field("reportUid") String reportUid,
            @Field("detail") String detail,
            @Field("uid") String uid,
            @Header("sign") String sign);

    /**
     * No separate uid or sign parameter exists, so anything the server needs must already be among
     * the parts the caller builds; the list is sent in order as the multipart body.
     */
    @Multipart
    @POST("snsUserApi/edit")
    Call<UserInfoResponse> editUserInfo(@Part List<MultipartBody.Part> body);

    /**
     * Same contract as editUserInfo, all data in caller-built parts, but the reply is parsed as
     * ResultImageList.
     */
    @Multipart
    @POST("snsUserApi/editHeadImage")
    Call<ResultImageList> editHeadImage(@Part List<MultipartBody.Part> body);

    /**
     * targetUserId is substituted into the path segment, which Retrofit URL-encodes by default,
     * while the uid query identifies the requesting user.
     */
    @GET("snsUserApi/listHeadImg/{targetUserId}")
    Call<ResultImageList> getHeadImgList(@Path("targetUserId") String targetUserId,
                                         @Query("uid") String myUid,
                                         @Header("sign") String sign);

    /**
     * Same shape as getHeadImgList, differing only in the path prefix for the target's gallery
     * thumbnails.
     */
    @GET("snsUserApi/listChallengeThumb/{targetUserId}")
    Call<ResultImageList> getGalleryImgList(@Path("targetUserId") String targetUserId,
                                            @Query("uid") String myUid,
                                            @Header("sign") String sign);

    /**
     * Returns the full tag list wrapped in CommonResponse rather than UserBaseModel, so
     * NeedLoginCallback's bound does not apply to it.
     */
    @GET("snsUserApi/interest/categoryTags")
    Call<CommonResponse<List<Hobbies>>> getAllHobbies(@Query("uid") String myUid, @Header("sign") String sign);

    // 兑换点赞券
    @GET("snsActApi/buyLike")
    Call<UserBaseModel<Boolean>> buyLike(@Query("packageName") String packageName,
                                                   @Query("productId") String productId,
                                                   @Query("token") String token,
                                                   @Query("uid") String uid,
                                                   @Header("sign") String sign);

    // 兑换superLike 券
    @GET("snsActApi/buySuperLike")
    Call<UserBaseModel<Boolean>> buySuperLike(@Query("packageName") String packageName,
                                                        @Query("productId") String productId,
                                                        @Query("token") String token,
                                                        @Query("uid") String uid,
                                                        @Header("sign") String sign);

    //兑换撤回券
    @GET("snsActApi/buyCancel")
    Call<UserBaseModel<Boolean>> buyCancel(@Query("packageName") String packageName,
                                                     @Query("productId") String productId,
                                                     @Query("token") String token,
                                                     @Query("uid") String uid,
                                                     @Header("sign") String sign);

    //聊天列表获取
    @GET("chatApi/allFriendList")
    Call<UserBaseModel<ChatListResult>> getFriendList(@Query("fType") int friendListType,
                                                      @Query("uid") String uId,
                                                      @Query("version") int versionCode,
                                                      @Header("sign") String sign);

    //发送消息
    @FormUrlEncoded
    @POST("chatApi/sendMsg")
    Call<UserBaseModel<String>> sendMessage(
            @Field("uid") String uid,
            @Field("toUid") String toUid,
            @Field("msg") String msg,
            @Field("chatType") int chatType,
            @Field("msgType") int msgType,
            @Header("sign") String sign);

    //拉取消息
    @GET("chatApi/listChatMsg")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageList(@Query("toUid") String toUid,
                                                               @Query("page") int page,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("uid") String uId,
                                                               @Header("sign") String sign);


    //拉取消息
    @GET("chatApi/listChatMsgByTime")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageListByTime(@Header("uid") String uid,
                                                                     @Header("sign") String sign,
                                                                     @Query("toUid") String toUid,
                                                                     @Query("startTime") long startTime,
                                                                     @Query("endTime") long endTime,
                                                                     @Query("uid") String uId);

    //聊天消息发图
    @Multipart
    @POST("chatApi/uploadChatImg")
    Call<UserBaseModel<String>> uploadChatImg(@Part MultipartBody.Part file,
                                              @Header("uid") String uid,
                                              @Header("sign") String sign);

    //聊天消息发声音
    @Multipart
    @POST("chatApi/uploadChatVoice")
    Call<UserBaseModel<String>> uploadChatVoice(@Part MultipartBody.Part file,
                                              @Header("uid") String uid,
                                              @Header("sign") String sign);


    //置顶
    @GET("chatApi/topper")
    Call<UserBaseModel<String>> topper(@Query("type") int type,
                                       @Query("fUid") String uid,
                                       @Query("uid") String tempUid,
                                       @Header("sign") String sign);
    //开始聊天
    @GET("chatApi/inform")
    Call<UserBaseModel<String>> startChat(@Query("fUid") String fUid,
                                          @Query("uid") String uid,
                                          @Header("sign") String sign);

    //消息已读
    @FormUrlEncoded
    @POST("chatApi/msgRead")
    Call<UserBaseModel<String>> reportMsgRead(@Field("fid") String fid,
                                              @Field("msgTime") long mgsTime,
                                              @Field("uid") String uid,
                                              @Header("sign") String sign);


    /**
     * Sends the current token with the uid and reads the reply as a String payload.
     */
    @GET("chatApi/refreshChatToken")
    Call<UserBaseModel<String>> refreshToken(@Query("uid") String uid,
                                             @Query("token") String token,
                                             @Header("sign") String sign);


    /**
     * 约聊相关
     */
    @GET("snsRandomApi/activityStatus")
    Call<UserBaseModel<Boolean>> getDatingSwitch(@Query("uid") String uid,
                                                 @Header("sign") String sign);

    /**
     * Retrofit maps values by their annotations, so having sign first and queries after does not
     * change the request; lang and uid are sent as query parameters.
     */
    @GET("snsRandomApi/enterActivity")
    Call<UserBaseModel<EnterDatingResponse>> entryDating(@Header("sign") String sign,
                                                         @Query("lang") String lang,
                                                         @Query("uid") String uId);

    /**
     * Takes only sign and uid; the reply body is DatingStatusResponse inside UserBaseModel.
     */
    @GET("snsRandomApi/matchStatus")
    Call<UserBaseModel<DatingStatusResponse>> getDatingStatus(@Header("sign") String sign,
                                                              @Query("uid") String uId);

    /**
     * Here the user id goes in a uid header, not a query, and the query names fuid and tuid are
     * lowercase unlike fUid elsewhere; query names are case-sensitive, so they must stay exactly
     * as written.
     */
    @GET("snsRandomApi/like")
    Call<UserBaseModel<DatingActionResponse>> likeActionDating(@Header("sign") String sign,
                                                               @Header("uid") String userId,
                                                               @Query("type") int type,
                                                               @Query("fuid") String fuid,
                                                               @Query("tuid") String tuid);

    /**
     * Boolean result inside UserBaseModel, with uid as the only query.
     */
    @GET("snsRandomApi/cancelActivity")
    Call<UserBaseModel<Boolean>> cancelDating(@Header("sign") String sign,
                                              @Query("uid") String uId);

    /**
     * Removes targetUid from the user's dating match list, judged by the path, with sign last this
     * time; order is irrelevant to Retrofit.
     */
    @GET("snsRandomApi/cancelMatchList")
    Call<UserBaseModel<Boolean>> removeDatingUser(@Query("uid") String uId,
                                                  @Query("targetUid") String targetId,
                                                  @Header("sign") String sign);


    @FormUrlEncoded
    @POST("snsActApi/updateSetting")
    Call<CommonResponse<Boolean>> modifyUserSetting(
            @Header("sign") String sign,
            @Field("uid") String uid,
            @Field("settingFlag") int settingFlag,
            @Field("hideMe") String hide,
            @Field("showMeGender") int showMeGender,
            @Field("maxDistance") int distance,
            @Field("minAge") int minAge,
            @Field("maxAge") int maxAge
    );

    /**
     * Reads settings for the same settingFlag that modifyUserSetting writes, returned as
     * UserSettingRespond in CommonResponse.
     */
    @GET("snsActApi/getSetting")
    Call<CommonResponse<UserSettingRespond>> getUserSetting(
            @Header("sign") String sign,
            @Query("settingFlag") int settingFlag,
            @Query("uid") String uid);


}
