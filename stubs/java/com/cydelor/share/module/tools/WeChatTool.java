/*
 * Stand-in for the share SDK's WeChat tool (the WeChat SDK is not served as a jar). It shares a
 * picture file to WeChat the plain Android way: a send Intent with the picture (through the app's
 * file provider, <package>.provider), addressed to the WeChat app, started when the app is there.
 * WeChat itself then asks whether it goes to a chat or to the moments.
 */
package com.cydelor.share.module.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class WeChatTool {
    private static final String TAG = "WeChatTool";
    private static final String WECHAT = "com.tencent.mm";
    private static WeChatTool sInstance;
    private final Context mContext;

    private WeChatTool(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WeChatTool getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new WeChatTool(context);
        }
        return sInstance;
    }

    /**
     * Shares the picture to a WeChat chat.
     */
    public void Upload(String path) {
        share(path);
    }

    /**
     * Shares the picture to the WeChat moments.
     */
    public void UploadFG(String path) {
        share(path);
    }

    private void share(String path) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path));
        } catch (Exception e) {
            Log.i(TAG, path + " cannot be shared: " + e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "WeChat is not installed: " + path + " not shared");
        }
    }
}
