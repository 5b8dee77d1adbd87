/*
 * Describes one sticker resource: id, package and local path, thumbnail, scene id, time, and flags
 * for new, lock, background music, A/B test and magic type. Identity is the resource id, which
 * both equals and hashCode rest on. Negative id constants mark special stickers such as fake,
 * empty, default and one-key-downloaded. checkAbTest overlays fields parsed from a JSON string
 * onto this sticker, and clone copies most fields into a new instance.
 */
package com.cydelor.sticker.server.response;

import com.cydelor.common.utils.JsonUtils;

import java.io.Serializable;

/**
 * 某张贴图
 */
public class Sticker implements Serializable {
    public static final String FAKE_STICKER_RES_ICON = "FAKE";
    public static final int FAKE_STICKER_RES_ID = -100;
    public static final String FAKE_ONE_KEY_DOWNLOAD_STICKER = "fake_one_key_download";

    public static final int EMPTY_STICKER_ID = -4097;
    public static final String EMPTY_STICKER_ICON = "sticker/icon";

    public static final String DEFUALT_STICKER_ICON = "http://default_icon";
    /**
     * Derived from EMPTY_STICKER_ID: -4097 - 1 = -4098. ONE_KEY_DOWNLOADED_STICKER_ID below is
     * -4097 - 2 = -4099, so the three ids stay distinct.
     */
    public static final int DEFUALT_STICKER_ID = EMPTY_STICKER_ID-1;
    public static final String DEFUALT_STICKER_RES = "default";

    public static final int ONE_KEY_DOWNLOADED_STICKER_ID = EMPTY_STICKER_ID-2;

    public static final String CONFIG_NAME = "Config";

    /**
     * These three are not final. isNeedLockSticker and isABTest compare against their current
     * values, and LOCK_STICKER and AB_TEST_STICKER both hold 1.
     */
    public static int LOCK_STICKER = 1;
    public static int NORMAL_STICKER = 0;
    public static int AB_TEST_STICKER = 1;

    private String resPackage;
    private String resLocal;
    private String sceneId;
    public String time;
    private String resThumb;
    private String abKey;
    private int resId;
    private int isNew;
    private int lockType;
    private int bgmType;
    private int abType;
    private int magicType;

    public String getResPackage() {
        return resPackage;
    }

    public void setResPackage(String resPackage) {
        this.resPackage = resPackage;
    }

    public void setResLocal(String resLocal){
        this.resLocal = resLocal;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getResThumb() {
        return resThumb;
    }

    public void setResThumb(String resThumb) {
        this.resThumb = resThumb;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int is_new) {
        this.isNew = is_new;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lock_type) {
        this.lockType = lock_type;
    }

    public int getBgmType() {
        return bgmType;
    }

    public void setBgmType(int bgm_type) {
        this.bgmType = bgm_type;
    }

    public int getAbType() {
        return abType;
    }

    public void setAbType(int abType) {
        this.abType = abType;
    }

    public String getAbKey() {
        return abKey;
    }

    public void setAbKey(String abKey) {
        this.abKey = abKey;
    }

    public int getMagicType() {
        return magicType;
    }

    public void setMagicType(int magicType) {
        this.magicType = magicType;
    }

    public static Sticker stickerWithId(int resId) {
        Sticker s = new Sticker();
        s.resId = resId;
        return s;
    }

    public Sticker() {
    }

    /**
     * Passes an empty resLocal rather than null, so getResLocal returns "" instead of falling back
     * to resPackage.
     */
    public Sticker(int resId, String resThumb, String resPackage, int is_new) {
        this(resId, resThumb, resPackage, is_new, "");
    }
    public Sticker(int resId, String resThumb, String resPackage, int is_new, String resLocal) {
        this.resPackage = resPackage;
        this.resId = resId;
        this.resThumb = resThumb;
        this.isNew = is_new;
        this.resLocal = resLocal;
    }

    /**
     * A null resLocal falls back to the package. With resLocal null and resPackage "p", this
     * returns "p".
     */
    public String getResLocal() {
        return resLocal == null ? resPackage : resLocal;
    }

    public boolean isABTest() {
        return abType == AB_TEST_STICKER;
    }

    @Override
    public int hashCode() {
        // Evaluates as (resId * 2) ^ 4 because * binds tighter than ^. For example, resId 3 gives
        // 6 ^ 4 = 2. Equal ids always give equal hashes, which matches equals.
        return resId * 2 ^ 4;
    }

    @Override
    public boolean equals(Object obj) {
        // For null or a non-Sticker this defers to Object.equals, which compares identity, so the
        // result is false.
        if (obj == null || !(obj instanceof Sticker)) {
            return super.equals(obj);
        }
        return this.getResId() == ((Sticker) obj).getResId();
    }

    @Override
    public Sticker clone() {
        // Built through the five-argument constructor with getResLocal(), so a null resLocal
        // becomes a stored copy of resPackage. sceneId and time are not copied and stay null in
        // the clone.
        Sticker sticker = new Sticker(getResId(), getResThumb(), getResPackage(), getIsNew(),getResLocal());
        sticker.setLockType(getLockType());
        sticker.setBgmType(getBgmType());
        sticker.setMagicType(getMagicType());
        sticker.setAbType(getAbType());
        sticker.setAbKey(getAbKey());
        return sticker;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "res_package='" + resPackage + '\'' +
                ", res_local='" + resLocal + '\'' +
                ", res_id=" + resId +
                ", res_thumb='" + resThumb + '\'' +
                ", scene_id='" + sceneId + '\'' +
                ", time='" + time + '\'' +
                ", is_new=" + isNew +
                ", lock_type=" + lockType +
                ", bgm_type=" + bgmType +
                ", ab_type=" + abType +
                ", ab_key='" + abKey + '\'' +
                ", magic_type='" + magicType + '\'' +
                '}';
    }

    public boolean isFakeSticker() {
        return resId == FAKE_STICKER_RES_ID;
    }

    public boolean isNeedLockSticker(){
        return lockType == LOCK_STICKER;
    }

    /**
     * Parses the string as JSON into a Sticker and copies over only the fields it sets, meaning
     * non-zero ints and non-null strings. A value of 0 can never be applied this way. If parsing
     * yields null, nothing changes.
     */
    public void checkAbTest(String configName) {
        Sticker config = JsonUtils.parseObject(configName, Sticker.class);
        if (config != null) {
            if (config.getResId() != 0) {
                setResId(config.getResId());
            }
            // getResLocal falls back to resPackage, so JSON carrying only {"resPackage":"p"} sets
            // both resLocal and resPackage to "p".
            if (config.getResLocal() != null) {
                setResLocal(config.getResLocal());
            }
            if (config.getResPackage() != null) {
                setResPackage(config.getResPackage());
            }
            if (config.getResThumb() != null) {
                setResThumb(config.getResThumb());
            }
            if (config.getBgmType() != 0) {
                setBgmType(config.getBgmType());
            }
            if (config.getLockType() != 0) {
                setLockType(config.getLockType());
            }
            if (config.getIsNew() != 0) {
                setIsNew(config.getIsNew());
            }
        }
    }
}
