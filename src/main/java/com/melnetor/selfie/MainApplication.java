/*
 * Sets up the app process. Native libraries load when the class loads, and the GMS provider hook
 * runs before onCreate. onCreate then initialises the SDKs, some of them on CacheThreadPool tasks,
 * so their order relative to the main-thread steps is not fixed. The block guarded by the
 * process-name check runs only in the process whose name equals the package name; everything else
 * runs in every process of the app.
 */
package com.melnetor.selfie;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.cydelor.common.push.network.CacheThreadPool;
import com.melnetor.StickerSDK;
import com.melnetor.ads.AdsTestDevices;
import com.melnetor.core.ObjectPool;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.Gallery;
import com.melnetor.selfie.config.HostProperty;
import com.melnetor.selfie.gmsprotect.AppManager;
import com.melnetor.selfie.helper.PushHandler;
import com.melnetor.selfie.manager.StickerManager;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.feedback.FeedbackInfo;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.MoveResHelper;
import com.melnetor.util.NewUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.WorkDir;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.push.pushCore.FireBaseAction;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.BZResourceParserUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.sticker.cache.CacheUtil;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends MultiDexApplication {
    public static final String TAG = "MainApplication";

    static {
        // Runs once when the class loads; a missing library throws UnsatisfiedLinkError and the
        // app cannot start.
        System.loadLibrary("facebeautify_4");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
        System.loadLibrary("tsutils");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the hook is in place before any SDK below
        // starts.
        AppManager.hookGmsProvider(this);
    }

    @Override
    public void onCreate() {
        ObjectPool.init(this);
        Router.enableLog(false);
        Router.init(getApplicationContext());
        Gallery.init(getApplicationContext());
        ResourceUtil.init(getApplicationContext());// 资源加载
        // Stat and feedback setup run off the main thread, and nothing waits for them to finish.
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                StatApi.init(getApplicationContext());
                StatApi.setDebugMode(CommonUtil.DEBUG);
                FeedbackInfo.updateVersionInfo(getApplicationContext());
            }
        });
        // Resolved before super.onCreate; this is null when no running process matches this pid.
        String processName = getCurProcessName(getApplicationContext());

        super.onCreate();

        DebugUtils.setDebug(false);
        // Debug flags are forced off here, after HostProperty and the debuggable check have not
        // yet run.
        CommonUtil.DEBUG = false;
        HostProperty.init(this);
        CommonUtil.isApkDebugable(this);
        CommonUtil.getInstance().appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(getApplicationContext());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
        StickerSDK.init(getApplicationContext(), false);

        // Other processes of the app skip the work directory, the filters, the event bridge and
        // the push handler.
        if (processName != null && processName.equals(getPackageName())) {
            // 工作目录初始化
            WorkDir.init(getApplicationContext());
            Log.d("info", " onCreate start init processName" + processName + "packagename = " + getPackageName());

            AppConfig.getInstance().appContext = getApplicationContext();

            CacheThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    FilterFactory.init(getApplicationContext());
                    NewUtil.setFeatureAsNewAfterUpdate(getApplicationContext(), "sFUstampKe");
                }
            });

            // Forwards every challenge SDK event to StatApi; the key/value overload wraps the
            // single pair in a map.
            ChallengeSdk.regiesterOnEventListener(new SelfieRouterInterface.OnEventListener() {
                @Override
                public void onEvent(String event) {
                    StatApi.onEvent(getApplicationContext(), event);
                }

                @Override
                public void onEvent(String event, String key, String value) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(key, value);
                    StatApi.onEvent(getApplicationContext(), event, params);
                }

                @Override
                public void onEvent(String event, Map<String, String> maps) {
                    StatApi.onEvent(getApplicationContext(), event, maps);
                }

                @Override
                public void setUserProperty(String key, String value) {
                    StatApi.setUserProperty(getApplicationContext(), key, value);
                }
            });

            FireBaseAction.getInstance().addHandler(new PushHandler());
        }

        MoveResHelper.getInstance(getApplicationContext()).startMoveRes();
        ScreenSizeUtil.initScreenSize(getApplicationContext());
        AdsTestDevices.init(false);
        CacheUtil.getInstance().init(this);
        StickerManager.getInstance().init(getApplicationContext());
        UserManager.getInstance().init(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        // Both push managers get the launcher icon, and the second also gets the activity class
        // name as a string.
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                PushManager.init(getApplicationContext(), R.mipmap.ic_launcher);
                com.cydelor.common.push.pushCore.PushManager.init(getApplicationContext(),
                        "com.melnetor.selfie.MainActivity", R.mipmap.ic_launcher);
            }
        });
        BZParticleUtil.init(getApplicationContext(), false);
        BZResourceParserUtil.init(getApplicationContext());
    }

    /**
     * Finds the name by matching this pid against the running app processes; returns null if the
     * service or the list is unavailable.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

}
