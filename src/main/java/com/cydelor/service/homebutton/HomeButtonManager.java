/*
 * Builds the home-page button list from three sources: fixed defaults made in the constructor, a
 * server config that loadFromNetwork saves to homeButtonFile, and Firebase Remote Config values
 * saved to homeButtonFireBase. getHomeButtonInfoJson starts an asynchronous Firebase fetch, then
 * at once reads the Firebase file saved by an earlier fetch. It lets the server's 991 entry
 * replace the social challenge entry, copies the result, tells mUpdateListeren and returns it.
 * When the fetch completes, the callback rebuilds firebaseBtnInfos, writes it to the file on a new
 * thread and signals the listener again, so new Firebase data reaches the returned list only on a
 * later call.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.service.BaseButtonInfo;
import com.cydelor.service.BaseManager;

import java.util.ArrayList;
import java.util.List;

public class HomeButtonManager extends BaseManager {
    /**
     * File names for the server data and for the Firebase data; both are read back with
     * readButtonInfos.
     */
    public static final String SAVE_FILE_NAME = "homeButtonFile";
    public static final String SAVE_FILE_NAME_FIREBASE = "homeButtonFireBase";
    /**
     * Passed with SAVE_FILE_NAME to BaseManager in the constructor.
     */
    public static final String KEY_HOME_BUTTON_CONFIG_DATA = "homeButtonConfigDataKey";
    private static String TAG = "HomeButtonManager";

    /**
     * Status of the server entry that overrides the Firebase social challenge entry when its type
     * is 1; it is one of the keys HomeButtonConfig reads.
     */
    public static final String HOME_CONFIG_SOCIAL_ENTRY = "991";
    public static final String HOME_CONFIG_CHALLENGE_ENTRY = "999";

    /**
     * Text statuses for entries built only from Firebase values, unlike the numeric server codes.
     */
    public static final String HOME_CONFIG_HOMEPAGEGIFTBOX_ENTRY = "homegiftbox";
    public static final String HOME_CONFIG_SOCIALCHALLENGE_ENTRY = "homesocialchallenge";

    /**
     * Default statuses in order; initDefButtons makes one entry per code.
     */
    private String[] mStatusGoup =
            {"5", "6", "7", "995", "90", "996", "989", "988"};
    public ArrayList<HomeButtonInfo> defBtnInfos = new ArrayList<HomeButtonInfo>();
    /**
     * Replaced as a whole by each successful fetch; stays the initial empty list until then.
     */
    public ArrayList<HomeButtonInfo> firebaseBtnInfos = new ArrayList<HomeButtonInfo>();


    public HomeButtonManager() {
        super(KEY_HOME_BUTTON_CONFIG_DATA, SAVE_FILE_NAME);
        initDefButtons();
    }

    /**
     * 按照本地默认配置初始化按钮
     */
    private void initDefButtons() {
        // Each code gets mType 0 unless it equals the challenge code 999, which gets 1.
        for (int i = 0; i < this.mStatusGoup.length; ++i) {
            HomeButtonInfo info = new HomeButtonInfo();
            info.mHomeStatus = this.mStatusGoup[i];
            if (this.mStatusGoup[i].equals(HOME_CONFIG_CHALLENGE_ENTRY)) {
                info.mType = "1";
            } else
                info.mType = "0";
            defBtnInfos.add(info);
        }
    }

    @Override
    protected void loadFromNetwork(Context mContext) {
        // Saves only a response that parsed with a success status; otherwise this method leaves
        // the saved file untouched.
        HomeButtonService service = new HomeButtonService(mContext);
        HomeButtonConfig config = service.getHomeButtonConfig();
        if ((config != null) && (config.isSuccess())) {
            HomeButtonInfo[] infos = config.getInfo();
            saveButtonInfos(mContext, SAVE_FILE_NAME, infos);
        } else {
            Log.e(TAG, "getHomeButtonConfig response failed");
        }
    }


    private void clearLocalFileLogic(Context mContext) {

    }

    /**
     * Returns the list built from the saved Firebase file, an empty list when that file holds no
     * entries, or null when the file read gives null or any exception is thrown.
     */
    public List<HomeButtonInfo> getHomeButtonInfoJson(final Context mContext) {
        clearLocalFileLogic(mContext);
        try {
            final FirebaseRemoteConfigUtil configUtil = FirebaseRemoteConfigUtil.getInstance();
            // This callback runs after the fetch finishes, usually after this method has already
            // returned, so its results are not part of this call's return value.
            configUtil.getRemoteConfigData(mContext, new FirebaseRemoteConfigUtil.RemoteConfigFetchCallBack() {
                @Override
                public void fetchCallBackResult(boolean fetchSuccess) {
                    if (fetchSuccess) {
                        // Built in a fixed order: statuses 5, 7, 90, 6, 996, 995, 989 and 988,
                        // then the social challenge entry and the gift box, ten entries in all.
                        ArrayList<HomeButtonInfo> mergeData = new ArrayList<HomeButtonInfo>();
                        HomeButtonInfo info = new HomeButtonInfo();
                        info.mHomeStatus = "5";
                        info.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.CAMERA_BTN_THUMB);
                        mergeData.add(info);
                        HomeButtonInfo info2 = new HomeButtonInfo();
                        info2.mHomeStatus = "7";
                        info2.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.EDITOR_BTN_THUMB);
                        mergeData.add(info2);
                        HomeButtonInfo info4 = new HomeButtonInfo();
                        info4.mHomeStatus = "90";
                        info4.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.MAKEUP_BTN_THUMB);
                        mergeData.add(info4);
                        HomeButtonInfo info5 = new HomeButtonInfo();
                        info5.mHomeStatus = "6";
                        info5.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.COLLAGE_BTN_THUMB);
                        mergeData.add(info5);
                        HomeButtonInfo info6 = new HomeButtonInfo();
                        info6.mHomeStatus = "996";
                        info6.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.SHOP_BTN_THUMB);
                        info6.mText = configUtil.getConfig(FirebaseConfigMode.SHOP_BTN_NAME);
                        mergeData.add(info6);

                        HomeButtonInfo info7 = new HomeButtonInfo();
                        info7.mHomeStatus = "995";
                        info7.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_THUMB);
                        info7.mText = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_NAME);
                        info7.mDestUrl = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_LINK);
                        mergeData.add(info7);

                        HomeButtonInfo info8 = new HomeButtonInfo();
                        info8.mHomeStatus = "989";
                        // Valentine entries carry only a status value, stored in mType.
                        info8.mType = configUtil.getConfig(FirebaseConfigMode.VALENTINE_HOME_BTN_STATUS);
                        mergeData.add(info8);

                        HomeButtonInfo info9 = new HomeButtonInfo();
                        info9.mHomeStatus = "988";
                        info9.mType = configUtil.getConfig(FirebaseConfigMode.VALENTINE_CAMERA_BTN_STATUS);
                        mergeData.add(info9);

                        BaseButtonInfo tagInfo = null;
                        // Looks in the saved server data for the first entry with status 991.
                        List<BaseButtonInfo> list = readButtonInfos(mContext, SAVE_FILE_NAME);
                        if (null != list) {
                            for (BaseButtonInfo temp : list) {
                                if (temp.mHomeStatus.equals(HOME_CONFIG_SOCIAL_ENTRY)) {
                                    tagInfo = temp;
                                    break;
                                } else tagInfo = null;
                            }
                        }

                        //配置的社交入口 且为社交挑战链接类型
                        if (tagInfo != null && tagInfo.mType.equals("1")) {
                            // A server 991 entry of type 1 wins: its image, text, link and type
                            // are copied under the homesocialchallenge status in place of the
                            // Firebase values.
                            HomeButtonInfo socialinfo = new HomeButtonInfo();
                            socialinfo.mHomeStatus = HOME_CONFIG_SOCIALCHALLENGE_ENTRY;
                            socialinfo.mThumbUrl = tagInfo.mThumbUrl;
                            socialinfo.mText = tagInfo.mText;
                            socialinfo.mDestUrl = tagInfo.mDestUrl;
                            socialinfo.mType = tagInfo.mType;
                            mergeData.add(socialinfo);
                        } else {
                            //其他情况显示firebase的
                            HomeButtonInfo socialinfo = new HomeButtonInfo();
                            // Otherwise all four social challenge fields come from Firebase, with
                            // the status key going to mType.
                            socialinfo.mHomeStatus = HOME_CONFIG_SOCIALCHALLENGE_ENTRY;
                            socialinfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.SOCIALCHALLENGE_BTN_THUMB);
                            socialinfo.mText = configUtil.getConfig(FirebaseConfigMode.SOCIALCHALLENGE_BTN_NAME);
                            socialinfo.mDestUrl = configUtil.getConfig(FirebaseConfigMode.SOCIALCHALLENGE_BTN_LINK);
                            socialinfo.mType = configUtil.getConfig(FirebaseConfigMode.SOCIALCHALLENGE_BTN_STATUS);
                            mergeData.add(socialinfo);
                        }
                        //显示礼包配置
                        HomeButtonInfo homepagegiftboxInfo = new HomeButtonInfo();
                        homepagegiftboxInfo.mHomeStatus = HOME_CONFIG_HOMEPAGEGIFTBOX_ENTRY;
                        homepagegiftboxInfo.mType = configUtil.getConfig(FirebaseConfigMode.CONFIG_HOMEPAGE_GIFTBOX_BTN_STATUS);
                        homepagegiftboxInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.CONFIG_HOMEPAGE_GIFTBOX_THUMB);
                        homepagegiftboxInfo.mText = configUtil.getConfig(FirebaseConfigMode.CONFIG_HOMEPAGE_GIFTBOX_BTN_NAME);
                        mergeData.add(homepagegiftboxInfo);

                        // From here on, getFirebaseBtnInfos returns this new list.
                        firebaseBtnInfos = mergeData;
                        //做个本地存储
                        if (firebaseBtnInfos.size() > 0) {
                            // The array holds the same objects as the list; the write runs on a
                            // new thread so file I/O stays off the callback thread.
                            final HomeButtonInfo[] infos =
                                    new HomeButtonInfo[firebaseBtnInfos.size()];
                            for (int i = 0; i < infos.length; i++) {
                                infos[i] = firebaseBtnInfos.get(i);
                            }

                            //firebase数据单独写文件存储
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    saveButtonInfos(mContext, SAVE_FILE_NAME_FIREBASE, infos);
                                }
                            }).start();
                        }
                    }
                    // Also runs after a failed fetch; it then checks the previous
                    // firebaseBtnInfos, which is empty before any success, so allDownload stays
                    // true.
                    boolean allDownload = true;
                    for (int i = 0; i < firebaseBtnInfos.size(); i++) {
                        BaseButtonInfo info = (BaseButtonInfo) firebaseBtnInfos.get(i);
                        HomeButtonInfo buttonInfo = new HomeButtonInfo();
                        buttonInfo.mThumbUrl = info.mThumbUrl;
                        if (info.mThumbUrl != null) {
                            // Only a non-empty thumb that is not the literal text null counts;
                            // allDownload turns false when the listener's hasDownloadedBmp returns
                            // false for any such URL.
                            if (!TextUtils.isEmpty(info.mThumbUrl) && !info.mThumbUrl.equalsIgnoreCase("null"))
                            {
                                if ((mUpdateListeren != null) && (!mUpdateListeren.hasDownloadedBmp(info.mThumbUrl))) {
                                    allDownload = false;
                                }
                            }
                        }
                    }
                    if (null != mUpdateListeren) {
                        // The listener gets no list here, only the flag; the new entries live in
                        // firebaseBtnInfos and the file.
                        mUpdateListeren.getHomeBtnData(null, allDownload);
                    }
                }
            });


            // Same 991 lookup as in the callback, run now against the server file as saved so far.
            BaseButtonInfo tagInfo = null;
            List<BaseButtonInfo> list = readButtonInfos(mContext, SAVE_FILE_NAME);
            if (null != list) {
                for (BaseButtonInfo temp : list) {
                    if (temp.mHomeStatus.equals(HOME_CONFIG_SOCIAL_ENTRY)) {
                        tagInfo = temp;
                        break;
                    } else tagInfo = null;
                }
            }

            // Reads Firebase entries saved by an earlier fetch, not by the one just started.
            List<BaseButtonInfo> firebaseList = readButtonInfos(mContext, SAVE_FILE_NAME_FIREBASE);
            if (tagInfo != null && tagInfo.mType.equals("1")) {
                HomeButtonInfo myinfo = new HomeButtonInfo();
                myinfo.mHomeStatus = HOME_CONFIG_SOCIALCHALLENGE_ENTRY;
                // Whether remove finds the saved social challenge entry depends on BaseButtonInfo
                // equality, since myinfo holds only the status at this point; the filled entry is
                // then appended at the end.
                firebaseList.remove(myinfo);
                myinfo.mThumbUrl = tagInfo.mThumbUrl;
                myinfo.mText = tagInfo.mText;
                myinfo.mDestUrl = tagInfo.mDestUrl;
                myinfo.mType = tagInfo.mType;
                firebaseList.add(myinfo);
            }
            if (null != firebaseList) {
                List<HomeButtonInfo> infoList = new ArrayList<>();
                // An empty file list returns an empty list without notifying the listener.
                if (firebaseList.size() > 0) {
                    boolean allDownload = true;
                    for (int i = 0; i < firebaseList.size(); i++) {
                        BaseButtonInfo info = firebaseList.get(i);
                        // Each entry is copied into a new HomeButtonInfo, so callers do not get
                        // the objects read from the file.
                        HomeButtonInfo buttonInfo = new HomeButtonInfo();
                        buttonInfo.mThumbUrl = info.mThumbUrl;
                        if (info.mThumbUrl != null) {
                            if (!TextUtils.isEmpty(info.mThumbUrl) && !info.mThumbUrl.equalsIgnoreCase("null")) {
                                if ((mUpdateListeren != null) && (!mUpdateListeren.hasDownloadedBmp(info.mThumbUrl))) {
                                    allDownload = false;
                                }
                            }
                        }
                        buttonInfo.mText = info.mText;
                        buttonInfo.mHomeStatus = info.mHomeStatus;
                        buttonInfo.mType = info.mType;
                        buttonInfo.mDestUrl = info.mDestUrl;
                        infoList.add(buttonInfo);
                    }
                    if (null != mUpdateListeren) {
                        // Here the listener gets the list together with the same kind of download
                        // flag as in the callback.
                        mUpdateListeren.getHomeBtnData(infoList, allDownload);
                    }
                }
                return infoList;
            } else {
                return null;
            }

        } catch (Exception ex) {
            // Any exception thrown above ends the call with null.
            return null;
        }
    }

    /**
     * Returns the field itself, not a copy: the initial empty list before a successful fetch, and
     * the latest merged list afterwards.
     */
    public ArrayList<HomeButtonInfo> getFirebaseBtnInfos() {
        return firebaseBtnInfos;
    }
}
