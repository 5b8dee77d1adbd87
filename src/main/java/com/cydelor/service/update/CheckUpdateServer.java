/*
 * Fetches upgrade information for the app and caches it. getCheckUpdateInfo parses the raw string
 * kept in the private file CheckUpdateServer. When there is no cached copy, or the stored day
 * stamp differs from today's day of month, it starts a background thread that requests a fresh
 * string through the inherited buildUrl, writes it to that file and records today's day. The day
 * stamp and the per-version dismissal flags live in the default shared preferences.
 */
package com.cydelor.service.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.LogUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateServer extends BaseServer{
    private static final String HOST = "app.service.example";
    private static final String BETA = "beta.service.example"; 
    /**
     * Read at request time, so setUseBetaHost takes effect on the next request from any instance.
     */
    private static String mHost = "app.service.example";

    private static final String ACTION_GET_UPDATEINF = "/staticLoad/getUpgradedInfo";

  //参数结构
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_CURRENT_VERSION = "versionCode";

    
    public static void setUseBetaHost(boolean isBeta){
        mHost = isBeta ? BETA :HOST;
    }
    
    public CheckUpdateServer(Context context) {
        super(context);
    }

    /**
     * Null-key parameters are dropped, the rest are written with toString and '&', and the final
     * '&' is removed; no parameters gives an empty string.
     */
    @Override
    protected String joinParams(String url, List<Param> params) {
        StringBuilder sb = new StringBuilder();
        for (Param p : params) {
            if (p.key != null) {
                sb.append(p.toString());
                sb.append('&');
            }
        }
        
        int length = sb.length();
        if (length > 0)
            sb.deleteCharAt(length - 1);
        
        return sb.toString();
    }

    private String requestCheckUpdateJson(){
        LogUtil.logV(tag, "requestContestButtonJson <-----");
        // Sends the default locale language and the installed version code, which is 0 if the
        // package lookup fails.
        List<Param> list = new LinkedList<Param>();
        list.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        list.add(new Param(KEY_CURRENT_VERSION, getCurrentVersionCode()));
        
        String json = buildUrl(mHost, ACTION_GET_UPDATEINF, list);
        LogUtil.logV(tag, "requestContestButtonJson ----->");
        return json;
    }
    
    /**
     * Writes today's stamp before requesting, so a second call on the same day returns null unless
     * the cache file is missing; the response is returned but not saved here.
     */
    private String getCheckUpdateJson(){
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        // Only the day of month is kept, 1 to 31; the stored default 0 never matches, so a device
        // with no stamp always requests.
        int day = Integer.valueOf(dataFormat.format(new Date(System.currentTimeMillis())));

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        int saveDay = preferences.getInt("checkUpdateServer", 0);


        String json = null;
        if(day!=saveDay||getFromLocalFile()==null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("checkUpdateServer", day).apply();
            json = requestCheckUpdateJson();
        }

        return json;
    }


    private int getCurrentVersionCode() {
        int versionCode = 0;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
    
    private String getCurrentVersionName() {
        // Returns "" rather than throwing when the package lookup fails.
        String versionCodeString = "";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCodeString = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCodeString;
    }
    
    /**
     * Reads the whole file in 2048-byte chunks and turns it into a string with the platform
     * default charset; a missing file or a read error gives null, and an empty file gives "".
     */
    private String getFromLocalFile() {
        FileInputStream fis = null;
        String json = null;
        try {
            fis = context.openFileInput("CheckUpdateServer");
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len;
            while (-1 != (len = fis.read(buf))) {
                arrayOutputStream.write(buf, 0, len);
            }
            fis.close();
            arrayOutputStream.close();
            json = arrayOutputStream.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    /**
     * Overwrites the file in private mode on each call. A null json throws on getBytes after the
     * file has been opened; that exception is caught and ends the call with nothing written.
     */
    private void saveToLocalFile(String json) {
        try {
            FileOutputStream fos = context.openFileOutput("CheckUpdateServer", Context.MODE_PRIVATE);
            fos.write(json.getBytes());
            fos.close();
        } catch (NullPointerException e) {
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty string, a false or missing status, or a missing data object; a
     * missing information object throws before result exists, so it also gives null.
     */
    @SuppressWarnings("finally")
    private CheckUpdateInfo fromJson(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        CheckUpdateInfo result = null;
        try {
           JSONObject jsonObject = new JSONObject(json);

           if (!jsonObject.getBoolean("status"))
               return null;
            
           JSONObject data = null;
           try{
              data = jsonObject.getJSONObject("data");
           }catch(JSONException e){
                data = null;
           }
           
           if(data == null)
               return null;
           
           JSONObject information = data.getJSONObject("information");
           // Created only after information is found, and each key is copied only if present. If a
           // present key has the wrong type, for example a non-numeric id, getInt throws, the
           // catch logs it, and the finally returns this partly filled object.
           result = new CheckUpdateInfo(); 
           
               if(information.has("adminId")){
                   result.setAdminId(information.getInt("adminId"));
               }
               
               if(information.has("gmtCreated")){
                   result.setGmtCreated(information.getInt("gmtCreated"));
               }
               
               if(information.has("gmtModify")){
                   result.setGmtModify(information.getInt("gmtModify"));
               }
               
               if(information.has("id")){
                   result.setId(information.getInt("id"));
               }
               
               if(information.has("imgUrl")){
                   result.setImgUrl(information.getString("imgUrl"));
               }
               
               if(information.has("isEnable")){
                   result.setIsEnable(information.getInt("isEnable"));
               }
               
               if(information.has("language")){
                   result.setLanguage(information.getString("language"));
               }
               
               if(information.has("text")){
                   result.setText(information.getString("text"));
               }
               
               if(information.has("versionCode")){
                   result.setVersionCode(information.getInt("versionCode"));
               }
               
               if(information.has("versionName")){
                   result.setVersionName(information.getString("versionName"));
               }
               
               if(result!=null){
                   result.setCurrVersionName(getCurrentVersionName());
               }
        }catch (JSONException e) {
            e.printStackTrace();
        }finally{
            return result;
        }
    }

    /**
     * 读取本地缓存的更新信息，必要时在后台线程重新请求并缓存
     */
    public CheckUpdateInfo getCheckUpdateInfo() {
        // The returned info always comes from the cached file; a first call with no cache returns
        // null, and a fresh download is visible only to a later call.
        CheckUpdateInfo result = null;
        String json = getFromLocalFile();
        if (!TextUtils.isEmpty(json)) {
            result = fromJson(json);
        }
        
        // A refresh starts when there is no cached string or the stored day differs from today.
        // The stamp is written only after a non-empty response is saved, so an empty response lets
        // the next call try again.
        if(TextUtils.isEmpty(json)||canRequestJson()){
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    String json = requestCheckUpdateJson();
                    if (!TextUtils.isEmpty(json)) {
                        Log.e(tag, "requestCheckUpdateJson json=" + json);
                        saveToLocalFile(json);
                        updateRequestJsonStatus();
                    }
                }
            }, "CheckUpdateServer").start();
        }

        return result;
    }
    
    /**
     * True when today's day of month differs from the stamp, for example stamp 5 and today 6;
     * false when both are 5.
     */
    private boolean canRequestJson(){
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        int day = Integer.valueOf(dataFormat.format(new Date(System.currentTimeMillis())));

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        int saveDay = preferences.getInt("checkUpdateServer", 0);
        if(day!=saveDay){
            return true;
        }
        
        return false;
    }
    
    private void updateRequestJsonStatus(){
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        int day = Integer.valueOf(dataFormat.format(new Date(System.currentTimeMillis())));

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("checkUpdateServer", day).apply();
    }
    
    /**
     * Null info or an empty versionName gives false. Otherwise it reads the flag "CheckUpdate"
     * plus the version name, defaulting to true, so version 2.1 reads CheckUpdate2.1 and shows
     * until that key holds false.
     */
    public boolean canShowCheckUpdateThisVersion(CheckUpdateInfo info){
        boolean result = false;
        if(info == null ){
            return result;
        }
        
        String version = info.getVersionName();
        
        if(version==null||TextUtils.isEmpty(version)){
            return result;
        }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        result = preferences.getBoolean("CheckUpdate"+version, true);
        return result;
    }
    
    /**
     * Writes false under the key canShowCheckUpdateThisVersion reads, so only that version's
     * notice is suppressed; a new versionName uses a fresh key that still defaults to true.
     */
    public void setDisableCheckUpdateThisVersion(CheckUpdateInfo info){
        if(info == null){
            return;
        }
        
        String version = info.getVersionName();
        if(version==null||TextUtils.isEmpty(version)){
            return;
        }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("CheckUpdate"+version, false).apply();
    }
}
