/*
 * Carries one notification message: scene and resource ids, broadcast text, jump, share and GIF
 * links, resource name and type, a day string and an enabled flag. The flag is stored as an int
 * but set and read as a boolean, and isZipType classifies the message by the suffix of its url.
 */
package com.cydelor.sticker.server.response;

import java.io.Serializable;

/**
 * 使用推荐的时候的通知消息
 */
public class StickerMessage implements Serializable {
    private int sceneId;        // 对应通名专辑
    private int resId;          // 对应图像
    private String copyWriting; // 广播文字
    private String url;         // 跳转网址
    /**
     * Only the value 1 counts as enabled in isEnable. A stored 2 or -1 reads as false, while
     * setEnable only ever writes 1 or 0.
     */
    private int enable;         // 是否有效
    private String resName;     // 对应的贴图信息
    private String shareUrl;    // 分享图链接
    private String resType;     // 贴图的类型
    private String gifUrl;      // gif链接
    private String day;         // 日期

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getCopyWriting() {
        return copyWriting;
    }

    public void setCopyWriting(String copyWriting) {
        this.copyWriting = copyWriting;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ? 1 : 0;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * 贴图的类型是否为zip包
     */
    public boolean isZipType() {
        // The suffix test is case-sensitive and needs no dot. "a.zip" and "a.7z" pass, "a.ZIP"
        // does not, and a null url gives false.
        return (url != null && (url.endsWith("7z") || url.endsWith("zip")));
    }
}
