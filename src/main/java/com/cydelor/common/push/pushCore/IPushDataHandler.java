/*
 * Contract for app-supplied push handlers registered with FireBaseAction: doNotify may supply a
 * notification's tap intent, and onIntercept with handle decide whether a click is consumed before
 * default handling.
 */
package com.cydelor.common.push.pushCore;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

public interface IPushDataHandler {
    /**
     * onIntercept
     * @return boolean true:交给该handler拦截推送 false：不拦截
     */
    boolean onIntercept(Context context, Intent intent);

    /**
     * 处理推送打开逻辑
     * @return boolean 是否处理了
     */
    boolean handle(Context context, Intent intent);
    /**
     * 处理推送通知显示逻辑
     * @return 通知Intent，外层自动显示通知栏
     */
    Intent doNotify(Context context, RemoteMessage message);
}
