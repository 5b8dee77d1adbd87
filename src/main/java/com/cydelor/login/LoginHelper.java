/*
 * Runs third-party sign-in and mirrors the result both to the app's server and to a private
 * SharedPreferences file. loginFacebook or loginGoogle records the app flag and the provider type,
 * then starts the provider. onLoginSuccess takes the provider profile, stores it, hands the
 * listener a partial UserInfo and posts the profile to the server through loginServer. The server
 * reply is merged into the stored UserInfo and delivered as loginSuccess. That stored UserInfo
 * JSON supplies the uid and token that logout, token removal and user-info requests need for
 * signing. The listener, the last-built instance and the provider type are static, so every
 * instance shares them.
 */
package com.cydelor.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.GetUserInfoCallback;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginRetrofitManager;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.FaceBookLogin;
import com.cydelor.login.thirdLogin.GoogleLogin;
import com.cydelor.login.thirdLogin.LoginCallback;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginHelper {
    public static final String TAG = "LanrovoLogin";
    /**
     * Provider of the last started login: 1 for Facebook, 2 for Google, and 0 before any login in
     * this process. logout and reportLoginFail both read it.
     */
    public static int type;
    public Activity mActivity;
    /**
     * OnActivityResult routes on these two codes. The Google code is the Facebook code plus one,
     * so the two never collide.
     */
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 0xface;
    public static final int REQUEST_CODE_GOOGLE_LOGIN = REQUEST_CODE_FACEBOOK_LOGIN + 1;
    public static final String LOGIN_FAIL_STRING_USER_CANCEL = "user cancel login";
    public static final int LOGIN_FAIL_CODE_USER_CANCEL = 10101;
    /**
     * One preferences file holds three things: the server-backed UserInfo under SP_KEY_USER_INFO,
     * the raw provider profile under SP_KEY_USER, and any keys written by saveUserProperty.
     */
    private static final String SP_NAME_USER = "sp_name_user";
    private static final String SP_KEY_USER_INFO = "sp_key_user_info";
    private static final String SP_KEY_USER = "sp_key_user_info_from_third";
    /**
     * Package names of two companion apps. getUserInfoFromAssertOrOther and getUserInfoFromOther
     * read these apps' preferences files.
     */
    private static final String SWEET_CHAT_APP_NAME = "com.selfie.chat";
    private static final String SWEET_SELFIE_APP_NAME = "com.melnetor.selfie";
    private FaceBookLogin faceBookLogin;
    private GoogleLogin googleLogin;
    /**
     * Static, so setLoginListener on any instance replaces the listener for all instances,
     * including server callbacks that are already in flight.
     */
    public static LoginCallback loginCallback;
    /**
     * Each constructor call sets this, so getInstance returns the most recently built helper.
     */
    public static LoginHelper loginHelper;
    /**
     * Copied from the LoginAppFlag each time a login starts and sent with the server login. It is
     * -1 until the first login.
     */
    private int appFlag = -1;

    /**
     * Both provider clients are initialized with the activity here. The activity is also kept for
     * later preference, location and permission access.
     */
    public LoginHelper(Activity activity) {
        mActivity = activity;
        faceBookLogin = new FaceBookLogin();
        faceBookLogin.init(activity);
        googleLogin = new GoogleLogin();
        googleLogin.init(activity);
        loginHelper = this;
    }

    /**
     * Logs an error and returns null when no helper has been built yet.
     */
    public static LoginHelper getInstance() {

        if (loginHelper == null) {
            LogUtils.e("login", "init login first");
            return null;
        }
        return loginHelper;
    }

    private void requestLocation() {
        PackageUtils.requestPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION, 1);
    }

    public static boolean isLogin() {
        return false;
    }

    public static boolean isLoginStatusVaild() {
        return false;
    }


    /**
     * facebook login
     *
     * @param appFlag
     */
    protected void loginFacebook(LoginAppFlag appFlag) {
        // The flag and type are updated only when the provider exists, so a failed start leaves
        // the previous values in place.
        if (faceBookLogin == null) {
            onLoginFail(1, "init fail");
        } else {
            this.appFlag = appFlag.appFlag;
            type = 1;
            faceBookLogin.login();
        }
    }

    /**
     * google login
     *
     * @param appFlag
     */
    protected void loginGoogle(LoginAppFlag appFlag) {
        if (googleLogin == null) {
            onLoginFail(1, "init fail");
        } else {
            this.appFlag = appFlag.appFlag;
            type = 2;
            googleLogin.login();
        }
    }

    /**
     * Any other request code is ignored, so the host can forward every activity result here.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FACEBOOK_LOGIN) {
            if (faceBookLogin != null) {
                faceBookLogin.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            if (googleLogin != null) {
                googleLogin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Replaces the previous provider profile. apply commits to memory at once and writes to disk
     * asynchronously.
     */
    private void saveUserInfoFromThirdPart(UserInfoFromThirdPart userInfo) {
        SharedPreferences sp = mActivity.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_USER, JsonUtils.toJsonString(userInfo));
        editor.apply();
    }

    /**
     * Returns null when the key is missing or empty. Otherwise it returns whatever JsonUtils
     * parses from the stored text.
     */
    private static UserInfoFromThirdPart getUserInfoModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        String string = sp.getString(SP_KEY_USER, "");
        if (StringUtils.isEmpty(string)) {
            LogUtils.d(TAG, "user info in SharedPreferences is null");
            return null;

        }
        return JsonUtils.parseObject(string, UserInfoFromThirdPart.class);
    }

    /**
     * Reads the server-backed record. removeUserInfo blanks this key to an empty string, so after
     * logout this returns null.
     */
    protected static UserInfo loadUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        String string = sp.getString(SP_KEY_USER_INFO, "");
        if (StringUtils.isEmpty(string)) {
            LogUtils.d(TAG, "user info in SharedPreferences is null");
            return null;
        }
        return JsonUtils.parseObject(string, UserInfo.class);

    }

    protected static UserInfo loadCurrentUserInfo(Context context) {
        return loadUserInfo(context);
    }

    /**
     * Checks the companion package's preferences only when this app has no stored user. A local
     * record is parsed and returned without looking at the other app. The method returns null when
     * neither side has a record or the package cannot be found.
     */
    public static UserInfo getUserInfoFromAssertOrOther(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        String string = sp.getString(SP_KEY_USER_INFO, "");
        if (StringUtils.isEmpty(string)) {
            LogUtils.d(TAG, "user info in this app  is null");
            try {
                Context selfie = context.createPackageContext(SWEET_SELFIE_APP_NAME, Context
                        .CONTEXT_IGNORE_SECURITY);
                SharedPreferences selfieSP = selfie.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
                String stringSelfie = selfieSP.getString(SP_KEY_USER_INFO, "");
                if (StringUtils.isEmpty(stringSelfie)) {
                    return null;
                }
                return JsonUtils.parseObject(stringSelfie, UserInfo.class);

            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d(TAG, SWEET_SELFIE_APP_NAME + " not install" );
            }
            return null;
        } else {
            return JsonUtils.parseObject(string, UserInfo.class);
        }
    }

    /**
     * Reads the user from whichever companion app this one is not. Running as either listed
     * package reads the other one's file. Any other package name, an empty record or a missing
     * package all yield null.
     */
    public static UserInfo getUserInfoFromOther(Context context) {
        try {
            if (SWEET_SELFIE_APP_NAME.equals(context.getPackageName())) {
                Context selfie = context.createPackageContext(SWEET_CHAT_APP_NAME, Context
                        .CONTEXT_IGNORE_SECURITY);
                SharedPreferences selfieSP = selfie.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
                String stringSelfie = selfieSP.getString(SP_KEY_USER_INFO, "");
                if (!StringUtils.isEmpty(stringSelfie)) {
                    return JsonUtils.parseObject(stringSelfie, UserInfo.class);
                }
            } else if (SWEET_CHAT_APP_NAME.equals(context.getPackageName())) {
                Context selfie = context.createPackageContext(SWEET_SELFIE_APP_NAME, Context
                        .CONTEXT_IGNORE_SECURITY);
                SharedPreferences selfieSP = selfie.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
                String stringSelfie = selfieSP.getString(SP_KEY_USER_INFO, "");
                if (!StringUtils.isEmpty(stringSelfie)) {
                    return JsonUtils.parseObject(stringSelfie, UserInfo.class);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the other app is not installed
        }
        return null;
    }

    public static boolean isChatAppInstall(Context context){
        return PackageUtils.isAppInstalled(context,SWEET_CHAT_APP_NAME);
    }

    /**
     * Uses the static type of the last started login. When type is 0 or 2 it takes the Google
     * branch. The server logout runs for either provider.
     */
    public static void logout(Activity activity) {
        if (type == 1) {
            FaceBookLogin.logoutFacebook();
        } else {
            GoogleLogin.logoutGoogle(activity);
        }
        logoutServer(activity);
    }

    public void setLoginListener(LoginCallback lis) {
        loginCallback = lis;
    }

    /**
     * The listener first gets a UserInfo built only from the provider profile: name, location,
     * gender and photo. loginSuccess comes later from loginServer and carries the server's uid and
     * token.
     */
    public void onLoginSuccess(UserInfoFromThirdPart user) {
        LogUtils.d(TAG, "login thirdPart success : " + JsonUtils.toJsonString(user));
        saveUserInfoFromThirdPart(user);
        if (loginCallback != null) {

            UserInfo userTemp = new UserInfo();
            userTemp.userName = user.username;
            userTemp.location = user.location;
            userTemp.gender = user.gender;

            userTemp.addHeadImage(user.photoUrl);
            loginCallback.loginThirdPartSuccess(userTemp);
        }
        // Runs even when no listener is set, so the server login and the local save still happen.
        loginServer(user);
    }

    public void onLoginFail(int errorType, String msg) {
        loginCallback.loginFail(errorType, msg);
    }


    private void loginServer(final UserInfoFromThirdPart user) {

        // Missing name parts are left out. For example, "Ann", null and "Lee" become "Ann Lee",
        // and "Ann", null and null become "Ann".
        String displayName = ((StringUtils.isEmpty(user.firstName) ? "" : user.firstName + " ")
                + (StringUtils.isEmpty(user.middleName) ? "" : user.middleName + " ")
                + (StringUtils.isEmpty(user.lastName) ? "" : user.lastName)).trim();
        // Location, birthday and push token are sent as null, never as empty strings, when they
        // are unavailable.
        String longitude = null, latitude = null;
        Location location = LocationUtils.getBestLocation(mActivity, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        String birthday = user.birthday;
        if (StringUtils.isEmpty(user.birthday)) {
            birthday = null;
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        if (StringUtils.isEmpty(token)) {
            LogUtils.e(TAG, "token is empty");
            token = null;
        }
        Call<UserBaseModel<LoginResultModel>> call = LoginRetrofitManager.getInstance().login(user.type,
                user.userId, user.username, displayName,
                user.email, user.phone, user.gender, user.photoUrl,
                longitude, latitude, birthday, user.location, 2,
                user.hometown, user.likes, token, user.thirdPartToken, appFlag);
        // The listener receives failure code 3 for an empty body or a non-200 code, and code 5 for
        // a transport failure carrying the exception message.
        call.enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                LogUtils.logNetData(response);
                if (null == response || response.body() == null) {
                    if (loginCallback != null) {
                        loginCallback.loginFail(3, "response is " +
                                "empty");

                    }
                    return;
                }
                LogUtils.d(TAG, "login server result : " + JsonUtils.toJsonString(response.body()));
                // On code 200, saveUserInfo merges the server data into the stored user, and the
                // listener gets that merged record.
                if (response.body().code == 200) {
                    //登陆成功
                    UserInfo userInfo = LoginHelper.this.saveUserInfo(mActivity, user, response.body().data);
                    if (loginCallback != null) {
                        loginCallback.loginSuccess(userInfo);
                        LogUtils.d(TAG, "call login callback : " + JsonUtils.toJsonString
                                (userInfo));
                    }
                } else {
                    //登陆失败
                    if (loginCallback != null) {
                        loginCallback.loginFail(3,
                                response.body().message);
                    }
                    LogUtils.d(TAG, "call login callback : " + JsonUtils.toJsonString(response
                            .body()));
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                if (loginCallback != null) {
                    loginCallback.loginFail(5,
                            t.getMessage());
                }
            }
        });
        LogUtils.d(TAG, "login server start");
    }

    /**
     * Sends a login failure report with no result beyond logging. Any exception while gathering
     * the fields is caught and printed. networkType is 0 when offline, 1 on Wi-Fi and 2 on any
     * other connection. The variable named language holds the locale's country code. The provider
     * type comes from the static type field.
     */
    public void reportLoginFail(int code, String reason) {
        try {

            Locale locale = mActivity.getResources().getConfiguration().locale;
            String language = locale.getCountry();
            String uid = null;
            // The uid is taken from the stored server record, so it stays null before the first
            // successful server login.
            UserInfo userInfo = LanrovoLoginManager.getUserInfoFromAsset(mActivity);
            if (userInfo != null) {
                uid = userInfo.uid;
            }
            int networkType = 0;
            if (NetUtils.isConnected(mActivity)) {
                networkType = 2;
                if (NetUtils.isWifi(mActivity)) {
                    networkType = 1;
                }
            }
            String app = mActivity.getPackageName();
            LoginRetrofitManager.getInstance().reportLoginFail
                    (language, uid, type, code, reason, app, networkType).enqueue(new Callback<UserBaseModel<Boolean>>() {
                @Override
                public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                    LogUtils.logNetData(response);
                }

                @Override
                public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                    LogUtils.d("network", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a record from the server result plus the provider location. If the stored record has
     * the same uid, only its token is replaced and the old record is kept and returned, so other
     * stored fields survive. Otherwise, including when the stored text fails to parse, the new
     * record replaces it. For example, stored uid 42 and returned uid 42 keep the old record with
     * the new token.
     */
    private UserInfo saveUserInfo(Context context, UserInfoFromThirdPart userThird, LoginResultModel user) {
        UserInfo u = new UserInfo();
        u.location = userThird.location;
        u.userName = user.userName;
        u.gender = user.gender;
        u.uid = user.uid;
        u.token = user.token;
        u.birthTime = user.birthTime;
        u.addHeadImage(user.headImg);
        u.headImgNum = 1;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        //存储到本地
        SharedPreferences.Editor editor = sp.edit();
        String oldUser = sp.getString(SP_KEY_USER_INFO, "");
        UserInfo oldUserParse = null;
        if (StringUtils.isEmpty(oldUser)) {
            editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(u));
            editor.apply();
            return u;
        } else {
            oldUserParse = JsonUtils.parseObject(oldUser, UserInfo.class);
            if (oldUserParse != null && oldUserParse.uid.equals(u.uid)) {
                oldUserParse.token = user.token;
                editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(oldUserParse));
                editor.apply();
                return oldUserParse;
            } else {
                editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(u));
                editor.apply();
                return u;
            }
        }

    }

    /**
     * Overwrites the whole stored record without merging. removeToken relies on this to write back
     * the blanked token.
     */
    private static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        //存储到本地
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(userInfo));
        editor.apply();
    }

    /**
     * Writes into the same file as the user records, so the key must differ from the SP_KEY
     * constants or it will overwrite them.
     */
    public static void saveUserProperty(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        //存储到本地
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The third parameter is the default value returned when the key is absent.
     */
    public static String getUserProperty(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        return sp.getString(key, value);

    }

    /**
     * Returns early when no user is stored. The local record is cleared before the request is
     * built. The uid and token were already read into userInfo, so the request is still signed.
     * The outcome is only logged.
     */
    private static void logoutServer(Activity context) {
        UserInfo userInfo = loadUserInfo(context);
        if (userInfo == null) {
            return;
        }

        removeUserInfo(context);

        final String url = "/userApi/logout";
        // The signature is built from this endpoint path and the stored token.
        String sign = LoginRetrofitManager.sign(context, url, userInfo.token);
        Call<UserBaseModel> call = LoginRetrofitManager.getInstance().logout(userInfo.uid, sign);
        call.enqueue(new Callback<UserBaseModel>() {
            @Override
            public void onResponse(Call<UserBaseModel> call, Response<UserBaseModel> response) {
                LogUtils.logNetData(response);
                if (null == response || response.body() == null) {
                    LogUtils.d(TAG, "logout error");
                    return;
                }
                if (response.body().code == 200) {
                    LogUtils.d(TAG, "logout server success");

                } else {
                    if (StringUtils.isEmpty(response.body().message)) {
                        LogUtils.d(TAG, "logout server fail : message is null");

                    }
                    LogUtils.d(TAG, "logout server fail : " + response.body().message);
                }
            }


            @Override
            public void onFailure(Call<UserBaseModel> call, Throwable t) {
                LogUtils.d(TAG, "logout server fail : " + t.getMessage());

            }
        });
        LogUtils.d(TAG, "logout server start");


    }

    /**
     * Writes an empty string instead of removing the key. loadUserInfo and the other readers treat
     * an empty string as no user.
     */
    public static void removeUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        //存储到本地
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_USER_INFO, "");
        editor.apply();
    }

    /**
     * Returns without calling back when no user is stored, so in that case the callback never
     * fires. The request is signed with the stored token and sent for the stored uid.
     */
    protected static void fetchUserInfoFromServer(Activity mActivity, final GetUserInfoCallback callback) {
        UserInfo userInfo = loadUserInfo(mActivity);
        if (userInfo == null) {
            return;
        }

        final String url = "/snsUserApi/index";
        String sign = LoginRetrofitManager.sign(mActivity, url, userInfo.token);
        Call<UserBaseModel<UserInfo>> call = LoginRetrofitManager.getInstance().getUserInfo(userInfo.uid, sign);
        call.enqueue(new Callback<UserBaseModel<UserInfo>>() {
            @Override
            public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                LogUtils.logNetData(response);
                if (callback == null) {
                    DebugUtils.Assert(false);
                    return;
                }
                if (response.body() == null) {
                    callback.onFail("response is empty!", -1);
                } else {
                    LogUtils.d(TAG, "get user info from server success : " + JsonUtils.toJsonString(response.body
                            ()));
                    // Code 200 delivers data. Code 301 and any other code deliver the server
                    // message with that code, and an empty message becomes "unKnown". An empty
                    // body or a transport failure reports -1.
                    switch (response.body().code) {
                        case 200:

                            callback.onSuccess(response.body().data);
                            break;
                        case 301:
                            callback.onFail(response.body().message, response.body().code);
                            break;
                        default:
                            if (StringUtils.isEmpty(response.body().message)) {
                                LogUtils.d(TAG, "logout server fail : message is null");
                                callback.onFail("unKnown", response.body().code);
                                break;
                            }
                            callback.onFail(response.body().message, response.body().code);
                            LogUtils.d(TAG, "logout server fail : " + response.body().message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                LogUtils.d(TAG, "logout server fail : " + t.getMessage());
                if (callback != null) {
                    callback.onFail(t.getMessage(), -1);
                } else {
                    DebugUtils.Assert(false);
                }
            }
        });
        LogUtils.d(TAG, "get userInfo server start");

    }

    /**
     * Needs no stored user, because the caller supplies both uids and the token. The signed path
     * includes the other user's uid, and the current location is added when one is known. The
     * response handling matches fetchUserInfoFromServer.
     */
    protected static void fetchOtherUserInfoFromServer(Context context,
                                                       String otherSnsUserUid,
                                                       String mySnsUserUid, String loginToken,
                                                       final GetUserInfoCallback callback) {
        final String url = "/snsUserApi/user/" + otherSnsUserUid;
        String sign = LoginRetrofitManager.sign(context, url, loginToken);
        Call<UserBaseModel<UserInfo>> call;
        String longitude = null, latitude = null;
        Location location = LocationUtils.getBestLocation(context, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        call = LoginRetrofitManager.getInstance().getOtherUserInfo(otherSnsUserUid, mySnsUserUid, sign,
                longitude, latitude);
        call.enqueue(new Callback<UserBaseModel<UserInfo>>() {
            @Override
            public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                LogUtils.logNetData(response);
                if (callback == null) {
                    DebugUtils.Assert(false);
                    return;
                }
                if (response.body() == null) {
                    callback.onFail("response is empty!", -1);
                } else {
                    LogUtils.d(TAG, "get user info from server success : " + JsonUtils.toJsonString(response.body
                            ()));
                    switch (response.body().code) {
                        case 200:
                            callback.onSuccess(response.body().data);
                            break;
                        case 301:
                            callback.onFail(response.body().message, response.body().code);
                            break;
                        default:
                            if (StringUtils.isEmpty(response.body().message)) {
                                LogUtils.d(TAG, "logout server fail : message is null");
                                callback.onFail("unKnown", response.body().code);
                                break;
                            }
                            callback.onFail(response.body().message, response.body().code);
                            LogUtils.d(TAG, "logout server fail : " + response.body().message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                LogUtils.d(TAG, "logout server fail : " + t.getMessage());
                if (callback != null) {
                    callback.onFail(t.getMessage(), -1);
                } else {
                    DebugUtils.Assert(false);
                }
            }
        });
        LogUtils.d(TAG, "get other server start");
    }

    /**
     * Only notifies the listener. It sends no failure report and changes no stored state.
     */
    public void onLoginCancel() {

        if (loginCallback != null) {
            loginCallback.cancel();
        }
        LogUtils.d(TAG, "login cancel !!");
    }

    public void onLogoutSuccess() {
        Log.d(TAG, "logout third part success ");
    }

    /**
     * Parses month/day/year, so "01/02/2000" means January 2, 2000. The result is epoch
     * milliseconds in the default time zone. Text that cannot be parsed throws ParseException.
     */
    public static long stringToLong(String strTime) throws ParseException {
        Date date = stringToDate(strTime, "MM/dd/yyyy"); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            long currentTime = date.getTime(); // date类型转成long类型
            return currentTime;
        }
    }

    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // Builds a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }

    /**
     * Keeps the stored user but blanks its token. Nothing happens when no user is stored.
     */
    public static void removeToken(Context context) {
        UserInfo userInfo = loadCurrentUserInfo(context);
        if (userInfo == null) {
            return;
        }
        userInfo.token = "";
        saveUserInfo(context, userInfo);
    }
}
