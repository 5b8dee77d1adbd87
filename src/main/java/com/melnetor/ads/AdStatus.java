/*
 * Load and display states for a video ad item; the values are distinct powers of two but are only
 * compared with ==.
 */
package com.melnetor.ads;

public class AdStatus {
    /**
     * 未知
     */
    public static final int UNKNOW = 1;
    /**
     * 正在加载广告
     */
    public static final int LOADING = 2;
    /**
     * 加载广告成功
     */
    public static final int LOADSUCCESS = 4;
    /**
     * 加载广告失败
     */
    public static final int LOADFAIL = 8;
    /**
     * 已经显示
     */
    public static final int SHOWED = 16;

}
