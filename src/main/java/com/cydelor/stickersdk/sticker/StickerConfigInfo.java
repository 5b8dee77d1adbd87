/*
 * Parses one sticker's JSON config when the object is constructed, and callers then read the
 * resulting beauty, filter, prompt and layout settings through getters. loadConfig reads the file
 * text through StickerUtil and fills the fields from "filters", "userPrompts" and "style". For the
 * "fourGrids" and "pipeline" styles it also builds a child StickerConfigInfo for each listed
 * sub-sticker, so configs nest recursively. The same text goes to StickerInfo and
 * ThreeDimenStickerInfo to build the 2D and 3D sticker arrays, and the 2D ones are indexed by
 * name. An empty file leaves every field at its initial value.
 */
package com.cydelor.stickersdk.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerConfigInfo {
    public final static float MAX_ENLARGE_LEVEL = 0.15f;
    public final static float MAX_SLIM_LEVEL = 1.0f;
    public final static int MAX_BEAUTY_LEVEL = 6;
    public final static float MAX_WHITE_LEVEL = 1.0f;

    public final static float MIN_DISTORTION_LEVEL = -1.0f;
    public final static float MAX_DISTORTION_LEVEL = 1.0f;

    /**
     * These PRE_ values are mutable statics that serve both as field initializers and as fallbacks
     * when a config value is missing or zero. Changing one affects instances constructed
     * afterwards.
     */
    public static int PRE_BEAUTY_LEVEL = 5;
    public static float PRE_WHITE_LEVEL = 0.7f;
    public static float PRE_ENLARGE_LEVEL = 0.022f;
    public static float PRE_SLIM_LEVEL = 0.7f;
    public static float PRE_DISTORTION_LEVEL = -1000f;
    public static int PRE_DISTORTION_TYPE = 0;
    public static float PRE_MOUTH_OPEN_LEVEL = 0.4f;

    /**
     * These are the two values of a filter entry's "type" that loadConfig acts on. Any other type
     * is ignored.
     */
    private static final int BEAUTY_TYPE = 1;
    private final static int FILTER_TYPE = 10;
    private static final String STICKER_PRE = "sticker/";        //贴纸文件路径

    private final static String TAG = "StickerConfigParse";
    /**
     * Each of these holds the raw int from "userPrompts". The isNeed getters treat any value above
     * 0 as true, so 2 counts the same as 1.
     */
    private int mPreferFrontCam, mPreferBackCam, mPreferPortrait, mPreferLandscape, mPreferMouthOpen, mPreferMoreFace, mPreferVideo, mPreferBlink;
    /**
     * Read from "needFaceCount". isNeedFace is true only when the value is above 0.
     */
    private int mNeedFaceCount = 0;     //本贴纸所需人脸数
    private boolean mIsFourGrid = false, mIsPipeline = false;   //是否是四宫格 / 任务管道
    private FourGirdsInfo[] mFourGridsInfo; //四宫格信息
    private String[] mFourGridsSticker, mFourGridsFilters;     //四宫格贴纸路径
    private StickerConfigInfo[] mFourGridsStickerConfigInfos;   //四宫格贴信息
    private String[] mPipeLineSticker;
    private PipeLineInfo[] mPipeLineInfos;
    private StickerConfigInfo[] mPipeLineStickerConfigInfos;   //任务管道贴纸信息
    private String[] mPipeLineFilters;
    private String mFilterClassName;
    private float mFilterStrength;

    //美颜参数
    private int mBeautyLevel = PRE_BEAUTY_LEVEL;                 //美颜等级
    private float mWhiteLevel = PRE_WHITE_LEVEL;                    //美白等级
    private float mEnLargeLevel = PRE_ENLARGE_LEVEL;                 //大眼
    private float mSlimLevel = PRE_SLIM_LEVEL;                   //瘦脸
    private float mDistortionLevel = PRE_DISTORTION_LEVEL;               //变性等级
    private int mDistortionType = 0;                             //变性类型，0 表示原图
    private float mMouthOpenLevel = PRE_MOUTH_OPEN_LEVEL;              //张嘴等级
    private boolean mIsBeautyEmpty = true;                       //判断美颜配置文件中是否包含美颜数据（如果没有包含则使用设置中美颜的数据）
    private boolean mIsMakeupEmpty = true;                       //判断美颜配置文件中是否包含彩妆数据（如果没有包含则使用设置中美颜的数据）

    private StickerInfo[] mStickerInfos;
    private ThreeDimenStickerInfo[] m3DStickerInfo;
    /**
     * Stays null when no 2D stickers were parsed, in which case getStickerInfoByName always
     * returns null.
     */
    private HashMap<String, StickerInfo> mStickerInfoMap = null;
    private Context mContext;
    private String mRootPath = null;
    private int mMagicVoiceType;
    /**
     * Taken from the same StickerInfo instance that ran createStickerInfoByJson. It stays 0 when
     * the file is empty or parsing fails before that point.
     */
    private int mMaxFrameCount = 0;

    public PipeLineInfo[] getmPipeLineInfos() {
        return mPipeLineInfos;
    }

    public void setmPipeLineInfos(PipeLineInfo[] mPipeLineInfos) {
        this.mPipeLineInfos = mPipeLineInfos;
    }

    public float getEnLargeLevel() {
        return mEnLargeLevel;
    }

    public float getSlimLevel() {
        return mSlimLevel;
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public float getWhiteLevel() {
        return mWhiteLevel;
    }

    public float getDistortionLevel() {
        return mDistortionLevel;
    }

    public int getDistortionType() {
        return mDistortionType;
    }

    public float getMouthOpenLevel() {
        return mMouthOpenLevel;
    }

    public String getFilterClassName() {
        return mFilterClassName;
    }

    public float getFilterStrength() {
        return mFilterStrength;
    }

    public int getMagicVoiceType() {
        return mMagicVoiceType;
    }

    public boolean isNeedFrontCam() {
        return mPreferFrontCam > 0;
    }

    public boolean isNeedBackCam() {
        return mPreferBackCam > 0;
    }

    public boolean isNeedPortrait() {
        return mPreferPortrait > 0;
    }

    public boolean isNeedLandScape() {
        return mPreferLandscape > 0;
    }

    public boolean isNeedMouthOpen() {
        return mPreferMouthOpen > 0;
    }

    /**
     * 需要更复杂的识别的时候必须要106点.
     */
    public boolean isNeedEyeBlink() {
        // Even with preferBlink set, this returns false whenever the detector's point count is
        // anything other than 106.
        return mPreferBlink > 0 && DetectUtils.getFaceCountNum() == 106;
    }

    public boolean isNeedMoreFace() {
        return mPreferMoreFace > 0;
    }

    public boolean isNeedVideo() { return mPreferVideo > 0; }

    public boolean isNeedFace() { return mNeedFaceCount > 0; }

    /**
     *
     * @param context 程序上下文
     * @param rootPath 路径
     */
    public StickerConfigInfo(Context context, String rootPath) {
        mContext = context;
        mRootPath = rootPath;
        // Parsing runs synchronously here, so every getter reflects the file once construction
        // returns. For grid and pipeline styles this also reads and constructs all nested child
        // configs first.
        loadConfig(mRootPath);
    }

    private void loadConfig(String rootPath) {
        // rootPath is the path of the config file itself, not its directory. Children pass their
        // directory plus "Config".
        String str = StickerUtil.loadStringFromFile(mContext, rootPath);
        try {
            // If the text is empty, all parsing is skipped: the arrays stay null and the levels
            // keep their PRE_ values.
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObj = new JSONObject(str);
                mNeedFaceCount = jsonObj.optInt("needFaceCount", 0);
                mMagicVoiceType = jsonObj.optInt("magicVoice", 0);
                String style = jsonObj.optString("style");
                // The style must match exactly, so at most one of the two flags is set. Any other
                // style, or none, is a plain sticker.
                mIsFourGrid = "fourGrids".equals(style);
                mIsPipeline = "pipeline".equals(style);
                JSONArray filterArray = jsonObj.optJSONArray("filters");
                // A missing "filters" key is replaced by an empty array so that the loop below
                // runs zero times.
                if (filterArray == null) {
                    filterArray = new JSONArray();
                }
                for (int i = 0; i < filterArray.length(); i++) {
                    JSONObject filter = filterArray.getJSONObject(i);
                    int type = filter.optInt("type");
                    switch (type) {
                        case BEAUTY_TYPE: //美颜级别
                            JSONObject beautyProperty = filter.optJSONObject("property");
                            int beautylevel = beautyProperty.optInt("warp_intensity", PRE_BEAUTY_LEVEL);
                            double whiteLevel = beautyProperty.optDouble("white_intensity", PRE_WHITE_LEVEL);
                            // If both values are zero, the config is treated as carrying no beauty
                            // data. For example, warp 0 with white 0 sets the empty flag and
                            // restores 5 and 0.7. Warp 3 with white 0 keeps 3 and 0.0. If several
                            // beauty entries exist, the last one wins.
                            if (beautylevel == 0 && whiteLevel == 0) {
                                mIsBeautyEmpty = true;
                                mBeautyLevel = PRE_BEAUTY_LEVEL;
                                mWhiteLevel = PRE_WHITE_LEVEL;
                                LogUtils.d(TAG, "美颜美白强度都是0,想使用用户设定值 ");
                            } else {
                                mIsBeautyEmpty = false;
                                mBeautyLevel = beautylevel;
                                mWhiteLevel = (float) whiteLevel;
                            }
                            double enLargeLevel = beautyProperty.optDouble("enlarge_intensity", PRE_ENLARGE_LEVEL);
                            double slimLevel = beautyProperty.optDouble("slim_intensity", PRE_SLIM_LEVEL);
                            //如果2者都为0，则表示没有美型(使用用户设置值)
                            if (enLargeLevel == 0 && slimLevel == 0) {
                                mIsMakeupEmpty = true;
                                mEnLargeLevel = PRE_ENLARGE_LEVEL;
                                mSlimLevel = PRE_SLIM_LEVEL;
                            } else {
                                mIsMakeupEmpty = false;
                                mEnLargeLevel = (float) enLargeLevel;
                                mSlimLevel = (float) slimLevel;
                            }
                            //变性强度与张嘴参数
                            double distortion = beautyProperty.optDouble("faceDistortion_level", PRE_DISTORTION_LEVEL);
                            double mouthOpen = beautyProperty.optDouble("mouth_intensity", PRE_MOUTH_OPEN_LEVEL);
                            // Unlike the mouth value, the distortion level has no zero fallback. A
                            // missing key stores the PRE_ value as it is.
                            mDistortionLevel = (float) distortion;
                            // isNormalSticker depends on this type: 0 counts as a normal sticker.
                            mDistortionType = beautyProperty.optInt("faceDistortion_type", PRE_DISTORTION_TYPE);
                            mMouthOpenLevel = (float) mouthOpen;
                            // A mouth intensity of exactly 0 is replaced by 0.4. Any other value,
                            // including a negative one, is kept.
                            if (mouthOpen == 0) {
                                mMouthOpenLevel = PRE_MOUTH_OPEN_LEVEL;
                            } else {
                                LogUtils.d(TAG, "存在设置值:张嘴参数  " + mMouthOpenLevel);
                            }
                            break;
                        case FILTER_TYPE:   //滤镜
                            // optString returns an empty string when "class" is absent. If several
                            // filter entries exist, the last one sets both class and strength.
                            mFilterClassName = filter.optString("class");
                            JSONObject property = filter.optJSONObject("property");
                            float strength = (float) property.optDouble("intensity_insta", 0.6f);
                            // An absent key gives 0.6, an explicit 0 becomes 0.7, and 0.3 stays
                            // 0.3.
                            mFilterStrength = strength != 0 ? strength : 0.7f;
                            break;
                        default:
                            break;
                    }
                }
                JSONObject userPrompts = jsonObj.optJSONObject("userPrompts");
                if (userPrompts == null) {
                    userPrompts = new JSONObject();
                }
                // Because userPrompts was replaced by an empty object if missing, every flag here
                // defaults to 0.
                mPreferFrontCam = userPrompts.optInt("preferFrontCam", 0);
                mPreferBackCam = userPrompts.optInt("preferBackCam", 0);
                mPreferPortrait = userPrompts.optInt("preferPortrait", 0);
                mPreferLandscape = userPrompts.optInt("preferLandscape", 0);
                mPreferMouthOpen = userPrompts.optInt("preferMouthOpen", 0);
                mPreferMoreFace = userPrompts.optInt("preferMoreFace", 0);
                mPreferVideo = userPrompts.optInt("preferVideo", 0);
                mPreferBlink = userPrompts.optInt("preferBlink", 0);

                //四宫格
                if (mIsFourGrid) {
                    // The "stickers" array supplies each grid cell's name, plus anchor and area
                    // points parsed by StickerInfo.cretePointByString.
                    JSONArray array = jsonObj.optJSONArray("stickers");
                    if (array != null) {
                        int size = array.length();
                        mFourGridsInfo = new FourGirdsInfo[size];
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                mFourGridsInfo[i] = new FourGirdsInfo();
                                mFourGridsInfo[i].stickerName = obj.optString("name");
                                mFourGridsInfo[i].anchorPoint = StickerInfo.cretePointByString(obj.optString("anchorPoint"));
                                mFourGridsInfo[i].areaSize = StickerInfo.cretePointByString(obj.optString("areaSize"));
                            }
                        }

                        // The arrays are sized to the JSON array. The loop below reads
                        // mFourGridsInfo[i].stickerName, so it expects every entry of "stickers"
                        // to have been an object.
                        mFourGridsSticker = new String[size];
                        mFourGridsStickerConfigInfos = new StickerConfigInfo[size];
                        mFourGridsFilters = new String[size];
                        for (int i = 0; i < size; i++) {
                            // The text after the last "/" is dropped and the child name is
                            // appended. For example, rootPath "sticker/cat/Config" with name "a"
                            // gives "sticker/cat/a/", and the child reads "sticker/cat/a/Config".
                            // With no "/" in rootPath, the result is just "a/".
                            mFourGridsSticker[i] = rootPath.substring(0, rootPath.lastIndexOf("/") + 1)
                                    + mFourGridsInfo[i].stickerName + "/";
                            // The child is a full StickerConfigInfo, so it can itself be a grid or
                            // a pipeline and recurse further.
                            mFourGridsStickerConfigInfos[i] = new StickerConfigInfo(mContext, mFourGridsSticker[i] + "Config");
                            mFourGridsFilters[i] = mFourGridsStickerConfigInfos[i].getFilterClassName();
                        }
                    }

                    //任务管道
                } else if (mIsPipeline) {
                    // A pipeline reads "sequence" instead of "stickers". Each entry's "condition"
                    // object fills type, detail, count and repeat on the entry's conditionBean.
                    JSONArray array = jsonObj.optJSONArray("sequence");
                    if (array != null) {
                        int size = array.length();
                        mPipeLineInfos = new PipeLineInfo[size];
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                mPipeLineInfos[i] = new PipeLineInfo();
                                mPipeLineInfos[i].name = obj.optString("name");
                                JSONObject conditionObj = obj.optJSONObject("condition");
                                mPipeLineInfos[i].conditionBean.type = conditionObj.optInt("type");
                                mPipeLineInfos[i].conditionBean.detail = conditionObj.optString("detail");
                                mPipeLineInfos[i].conditionBean.count = conditionObj.optInt("count");
                                mPipeLineInfos[i].conditionBean.repeat = conditionObj.optInt("repeat");
                            }
                        }

                        mPipeLineSticker = new String[size];
                        mPipeLineStickerConfigInfos = new StickerConfigInfo[size];
                        mPipeLineFilters = new String[size];
                        for (int i = 0; i < size; i++) {
                            // Child directories are derived the same way as for grid cells, from
                            // each sequence entry's name.
                            mPipeLineSticker[i] = rootPath.substring(0, rootPath.lastIndexOf("/") + 1)
                                    + mPipeLineInfos[i].name + "/";
                            mPipeLineStickerConfigInfos[i] = new StickerConfigInfo(mContext, mPipeLineSticker[i] + "Config");
                            mPipeLineFilters[i] = mPipeLineStickerConfigInfos[i].getFilterClassName();
                        }
                    }
                }

                // Both parsers receive the whole config text, not a sub-object, and they run for
                // every style, including grids and pipelines.
                StickerInfo stickerInfo = new StickerInfo();
                mStickerInfos = stickerInfo.createStickerInfoByJson(str);
                ThreeDimenStickerInfo info3D = new ThreeDimenStickerInfo();
                m3DStickerInfo = info3D.create3DStickerInfoByJson(str);

                mMaxFrameCount = stickerInfo.getMaxFrameCount();
                prePareStickerMap(mStickerInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that are null or have an empty name are skipped. If two stickers share a name, the
     * later one replaces the earlier in the map.
     */
    private void prePareStickerMap(StickerInfo[] stickerInfos) {
        if (stickerInfos == null || stickerInfos.length <= 0) {
            return;
        }

        int size = stickerInfos.length;
        mStickerInfoMap = new HashMap<String, StickerInfo>(size);
        for (int i = 0; i < size; i++) {
            StickerInfo info = stickerInfos[i];
            if (info != null && !TextUtils.isEmpty(info.name)) {
                mStickerInfoMap.put(info.name, info);
            }
        }
    }

    /**
     * Returns null when the name is empty, when no map was built, or when no sticker has that
     * name.
     */
    public StickerInfo getStickerInfoByName(String name) {
        StickerInfo stickerInfo = null;
        if (mStickerInfoMap != null && !TextUtils.isEmpty(name)) {
            stickerInfo = mStickerInfoMap.get(name);
        }

        return stickerInfo;
    }

    /**
     * 判断美颜配置文件中是否包含美颜数据
     * @return true 不包含
     */
    public boolean isBeautyEmpty() {
        return mIsBeautyEmpty;
    }

    /**
     * True when the config had no beauty filter entry, or when its enlarge and slim values were
     * both zero.
     */
    public boolean isMakeupEmpty() {
        return mIsMakeupEmpty;
    }

    public boolean isFourGrid() {
        return mIsFourGrid;
    }


    /**
     * getPipeLineSticker and getPipeLineStickerDirs return the same array, so a set here changes
     * both. The pipeline setters replace arrays independently and do not keep them aligned with
     * mPipeLineInfos.
     */
    public String[] getPipeLineSticker() {
        return mPipeLineSticker;
    }

    public void setPipeLineSticker(String[] mPipeLineSticker) {
        this.mPipeLineSticker = mPipeLineSticker;
    }

    public StickerConfigInfo[] getPipeLineStickerConfigInfos() {
        return mPipeLineStickerConfigInfos;
    }

    public void setPipeLineStickerConfigInfos(StickerConfigInfo[] mPipeLineStickerConfigInfos) {
        this.mPipeLineStickerConfigInfos = mPipeLineStickerConfigInfos;
    }

    public String[] getPipeLineFilters() {
        return mPipeLineFilters;
    }

    public void setPipeLineFilters(String[] mPipeLineFilters) {
        this.mPipeLineFilters = mPipeLineFilters;
    }


    /**
     * Each entry is a directory path ending in "/", matching by index the configs returned by
     * getFourGridsConfigInfo.
     */
    public String[] getFourGridsStickerDirs() {
        return mFourGridsSticker;
    }

    public String[] getFourGridsFilterClassName() {
        return mFourGridsFilters;
    }

    public StickerConfigInfo[] getFourGridsConfigInfo() {
        return mFourGridsStickerConfigInfos;
    }

    public StickerInfo[] getStickerInfos() {
        return mStickerInfos;
    }

    public ThreeDimenStickerInfo[] get3DStickerInfos() {
        return m3DStickerInfo;
    }

    //区分是否为普通贴纸
    public boolean isNormalSticker() {
        //四宫格则 所有都是普通情况才可以
        if (mIsFourGrid) {
            boolean isNormal = true;
            if (mFourGridsStickerConfigInfos != null && mFourGridsStickerConfigInfos.length > 0) {
                for (int i = 0; i < mFourGridsStickerConfigInfos.length; i++) {
                    if (mFourGridsStickerConfigInfos[i].isNormalSticker()) {
                        isNormal = true;
                    } else {
                        isNormal = false;
                        break;
                    }
                }
            }
            return isNormal;
        } else {
            return mDistortionType == 0;
        }
    }

    public boolean isPipeLine() {
        return mIsPipeline;
    }

    public String[] getPipeLineStickerDirs() {
        return mPipeLineSticker;
    }

    public StickerConfigInfo[] getPipeLineConfigInfo() {
        return mPipeLineStickerConfigInfos;
    }

    public int getMaxFrameCount() {
        return mMaxFrameCount;
    }
}
