/*
 * Carries one upgrade notice, filled by CheckUpdateServer.fromJson from the information object of
 * the server reply. It also holds the installed app's version name, which fromJson stores through
 * setCurrVersionName. Fields missing from the reply keep their defaults: 0 for ints and null for
 * strings.
 */
package com.cydelor.service.update;

import android.util.Log;

public class CheckUpdateInfo {
    int adminId;
    int gmtCreated;
    int gmtModify;
    int id;
    String imgUrl;
    int isEnable;
    String language;
    String text;
    /**
     * CheckUpdateServer keys the per-version dismissal flag by versionName, not by versionCode.
     */
    int versionCode;
    String versionName;
    
    /**
     * Backs getCurrVersionName and setCurrVersionName and holds the installed app's version name,
     * while versionName holds the value from the reply.
     */
    private String lastVersionName;


    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(int gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public int getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(int gmtModify) {
        this.gmtModify = gmtModify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    public String getCurrVersionName() {
        return lastVersionName;
    }

    public void setCurrVersionName(String versionName) {
        this.lastVersionName = versionName;
    }

    public void updateCacheBmp(boolean isRcommend) {
    }
    
    /**
     * Logs at error level under the tag "dev" whether versionName and text are null, printing
     * "true" or "false" for each.
     */
    public void printLog(){
        Log.e("dev", (versionName == null) + "");
        Log.e("dev", (text == null) + "");
    }
}
