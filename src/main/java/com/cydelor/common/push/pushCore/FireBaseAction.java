/*
 * Keeps the app-registered IPushDataHandler list and routes a notification click through it.
 * initFireBaseNotification first offers the intent to every handler's handle method. Handlers
 * whose onIntercept claims the intent then get another try through dispatchIntent. Only when
 * nothing handled it does initDefault open a web page or a named activity from the extras.
 * FireBaseNotifyManager reads the same list to build the notification intent.
 */
package com.cydelor.common.push.pushCore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.common.eventcollector.Stat;
import com.cydelor.common.push.config.PushConfig;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FireBaseAction {
    private static final String TAG = "FireBaseAction";

    /**
     * 单例
     */
    private static class SingleTon {
       /**
        * Created when the nested holder class is first loaded, on the first getInstance call.
        */
       private static FireBaseAction instance = new FireBaseAction();
    }

    public static FireBaseAction getInstance() {
       return SingleTon.instance;
    }

    /**
     * pushHandlers
     */
    private List<IPushDataHandler> handlers = new ArrayList<>();

    /**
     * 添加handler
     *
     * @param handler
     */
    public void addHandler(IPushDataHandler handler) {
        if (handler == null) {
            return;
        }
        if (handlers == null) {
            return;
        }
        synchronized (handlers) {
            // Add and remove both synchronise on the list object; ArrayList keeps duplicates, so a
            // handler added twice is consulted twice and remove takes out only one copy.
            handlers.add(handler);
        }
    }

    /**
     * 移除某个handler
     * @param handler
     */
    public void removeHandler(IPushDataHandler handler) {
        if (handler == null) {
            return;
        }
        if (handlers == null) {
            return;
        }
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public List<IPushDataHandler> getHandlers() {
       // Returns the live list, not a copy, so changes made through it affect dispatch.
       return handlers;
    }

    /**
     * 处理推送点击：先交给各handler处理，未处理时按拦截分发，最后走默认处理
     *
     * @param context 上下文
     * @param intent  推送携带的Intent
     */
    public void initFireBaseNotification(Context context, Intent intent) {
        if (handlers != null && !handlers.isEmpty()) {
            // The first handler whose handle returns true wins and later handlers are not asked.
            // onIntercept is not consulted in this pass, and an exception here is not caught.
            for (IPushDataHandler iPushDataHandler : handlers) {
                if (null != iPushDataHandler && iPushDataHandler.handle(context, intent)) {
                    Stat.onEvent(context, "push_click");
                    return;
                }
            }
        }

        // A handler whose handle returned false above is asked again here if its onIntercept
        // returns true.
        if (dispatchIntent(context, intent)) {
            return;
        }

        initDefault(context, intent);
    }

    /**
     * Only handlers whose onIntercept returns true get handle called, and the first true result
     * returns at once. An exception is logged and yields false, because isHandled is true only on
     * the immediate-return path.
     */
    public boolean dispatchIntent(Context context, Intent intent) {
        boolean isHandled = false;
        try {
            if (handlers != null && !handlers.isEmpty()) {
                for (IPushDataHandler iPushDataHandler : handlers) {
                    if (iPushDataHandler == null) {
                        continue;
                    }
                    if (iPushDataHandler.onIntercept(context, intent)){
                        isHandled = iPushDataHandler.handle(context, intent);
                        if(isHandled) {
                            Stat.onEvent(context, "push_click");
                            return isHandled;
                        }
                    }
                }
            }
        }catch (Exception e) {
            LogUtils.e(PushConfig.TAG, e);
        }
        return isHandled;
    }

    /**
     * 默认处理：按actionType打开网页或指定的Activity
     */
    private void initDefault(Context context, Intent intent) {

        // Without extras, or without an actionType key, nothing is opened and no event is logged.
        if (intent.getExtras() != null) {
            for(String key : intent.getExtras().keySet()) {
                LogUtils.d(TAG, "Key: " + key + " Value: " + intent.getExtras().get(key));
            }

            Set<String> keys = intent.getExtras().keySet();

            if (keys.contains(PushConfig.KEY_PUSH_ACTION_TYPE)) {
                try {
                    // actionType arrives as a string; an empty or non-numeric value throws here,
                    // and the outer catch skips the click event.
                    int actionType = Integer.parseInt(intent.getExtras().getString(PushConfig.KEY_PUSH_ACTION_TYPE,""));
                    String webUrl = intent.getExtras().getString(PushConfig.KEY_PUSH_WEB_URL, "");
                    String appActivity = intent.getExtras().getString(PushConfig.KEY_PUSH_APP_ACTIVITY, "");
                    String activityData = intent.getExtras().getString(PushConfig.KEY_PUSH_ACTIVITY_DATA, "");
                    String title = intent.getExtras().getString(PushConfig.KEY_PUSH_TITLE, "");

                    switch (actionType) {
                        case 2:
                            // Case 2 with an empty webUrl falls through to case 3; for example,
                            // actionType "2", webUrl "" and appActivity set opens that activity.
                            if (!TextUtils.isEmpty(webUrl)) {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                                // Needed to start an activity from a context that may not be an
                                // Activity.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(it);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // webUrl为空时按打开指定Activity处理
                        case 3:
                            if (TextUtils.isEmpty(appActivity)) {
                                break;
                            }
                            Intent intent2 = new Intent();
                            intent2.setClassName(context, appActivity);
                            intent2.putExtra("appActivityData", activityData);
                            intent2.putExtra("video_title", title);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent2);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    // Logged for every numeric actionType, including values the switch ignores and
                    // launches that failed with ActivityNotFoundException.
                    Stat.onEvent(context, "push_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


}
