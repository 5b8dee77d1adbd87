/*
 * Static facade over one IStatApi backend: the first call resolves it through StatApiParser using
 * the stored application context, and each later call forwards to it. While no backend is
 * available, calls do nothing, and getParam returns an empty string. init should run first, since
 * it records the context that resolution needs. Lifecycle forwards also skip a null Activity,
 * while event forwards pass the context through unchecked; two string helpers build event values
 * and resource names.
 */
package com.cydelor.common.utils.stat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class StatApi {
    /**
     * Stays null until a parse succeeds; a null result is not cached, so each later call tries to
     * parse again.
     */
    private static IStatApi mStatApi = null;
    private static boolean mInit = false;
    /**
     * Context handed to StatApiParser; set by init and used by reportError when no context is
     * given.
     */
    private static Context mAppContext = null;

    private static IStatApi getStatApi() {
        if (null == mStatApi) {
            synchronized (StatApi.class) {
                if (null == mStatApi) {
                    // Before init sets mAppContext the parser receives null and returns null, so
                    // calls made earlier forward nothing.
                    mStatApi = StatApiParser.parse(mAppContext);
                }
            }
        }
        return mStatApi;
    }

    public static IStatApi init(Context context) {
        // Assigned before getStatApi so the first resolution has a context; each call replaces it,
        // even after initialisation.
        mAppContext = context;
        IStatApi api = getStatApi();
        // mInit makes the backend's own init run at most once, and only after a backend was found
        // and the context is non-null.
        if (null != api && null != context && !mInit) {
            mInit = true;
            api.init(context);
        }
        return api;
    }

    public static void setDebugMode(Boolean bool) {
        IStatApi api = getStatApi();
        if (null != api) {
            api.setDebugMode(bool);
        }
    }

    public static void onCreate(Activity context) {
        IStatApi api = getStatApi();
        if (null != api && null != context) {
            api.onCreate(context);
        }
    }

    public static void onPause(Activity context) {
        IStatApi api = getStatApi();
        if (null != api && null != context) {
            api.onPause(context);
        }
    }

    public static void onStart(Activity context) {
        IStatApi api = getStatApi();
        if (null != api && null != context) {
            api.onStart(context);
        }
    }

    public static void onStop(Activity context) {
        IStatApi api = getStatApi();
        if (null != api && null != context) {
            api.onStop(context);
        }
    }

    public static void onResume(Activity context) {
        IStatApi api = getStatApi();
        if (null != api && null != context) {
            api.onResume(context);
        }
    }

    /**
     * Event forwards do not check the context, leaving null handling to the backend.
     */
    public static void onEvent(Context context, String name) {
        IStatApi api = getStatApi();
        if (null != api ) {
            api.onEvent(context, name);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        IStatApi api = getStatApi();
        if (null != api) {
            api.onEvent(context, eventId,map);
        }
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        IStatApi api = getStatApi();
        if (null != api ) {
            api.onEventBegin(context, eventId, label);
        }
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        IStatApi api = getStatApi();
        if (null !=api ) {
            api.onEventEnd(context, eventId,label);
        }
    }

    public static void onEventBegin(String eventId, Map<String, String> map) {
        IStatApi api = getStatApi();
        if (null != api ) {
            api.onEventBegin(eventId,map);
        }
    }

    public static void onEventEnd(Context context, String eventId, Map<String, String> map) {
        IStatApi api = getStatApi();
        if (null != api ) {
            api.onEventEnd(context, eventId,map);
        }
    }

    public static void updateOnlineConfig(Context context) {
        IStatApi api = getStatApi();
        if (null != api ) {
            api.updateOnlineConfig(context);
        }
    }

    /**
     * Resource download hook; currently does nothing.
     */
    public static void downloadResource(Context context, String dest, String fileName) {
        if (null == getStatApi() || null == dest || null == fileName) {
            return;
        }

        return;
    }

    /**
     * join an array to string
     * @param key name
     * @param value array
     * @return key:value
     */
    public static String joinValue(String key, Object... value) {
        // Each value is prefixed with a colon: joinValue("size", 3, "px") gives "size:3:px", and
        // with no values only the key is returned.
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        for (Object val : value) {
            builder.append(":").append(val);
        }
        return builder.toString();
    }

    /**
     * When we pass a url then we try to take the resource which is in the
     * end of the url
     * for example: http://cdn.example/test/demo/asset1.jpg
     * it return asset1.jpg
     *
     * @param url
     * @return resource name
     */
    public static String getResourceName(String url) {
        // Takes the text after the last slash, so "a/b.jpg" gives "b.jpg" and a trailing slash
        // gives an empty string. A string without a slash comes back unchanged, and a null url
        // throws NullPointerException.
        int index = url.lastIndexOf("/");
        if (index != -1) {
            return url.substring(index + 1);
        } else {
            return url;
        }
    }

    public static String getParam(Context context, String key) {
        IStatApi api = getStatApi();
        if (null != api) {
            return api.getConfigParams(context, key);
        }
        // An empty string, not null, signals that no backend is loaded.
        return "";
    }

    public static void reportError (Context context, String error){
        // Falls back to the context stored by init when the caller passes null.
        Context contxt = mAppContext;
        if (null != context) {
            contxt = context;
        }
        IStatApi api = getStatApi();
        if (null != api) {
            api.reportError(contxt, error);
        }
    }

    public static void setUserProperty (Context context, String propertyName, String value){
        IStatApi api = getStatApi();
        if (null != api) {
            api.setUserProperty(context, propertyName, value);
        }
    }
}
