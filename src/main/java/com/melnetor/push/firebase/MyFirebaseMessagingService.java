/*
 * Receives Firebase Cloud Messaging messages and routes each one by content. Messages tagged with
 * a particular processor value go to the shared FireBaseNotifyManager. Data-only messages feed the
 * social module and its receive statistics. Messages with a notification part are logged and shown
 * through FirebaseNotifyManager.doNotify. Notification work is posted to a Handler so it runs on
 * the thread that created the service rather than in the messaging callback.
 */
package com.melnetor.push.firebase;

import android.os.Handler;
import android.util.Log;

import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.selfie.AppConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.push.pushCore.FireBaseNotifyManager;
import com.cydelor.common.push.pushCore.MyFireBaseMessagingService;

public class MyFirebaseMessagingService extends MyFireBaseMessagingService {
    private final String TAG = "MyFirebaseMessagingS";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // The processor check comes first, so a tagged message never reaches the branches below
        // even if it has a notification part.
        if (message.getData() != null && "cydelor".equals(message.getData().get("processor"))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new FireBaseNotifyManager(getApplicationContext(), message);
                }
            });
        } else if (message.getNotification() == null) { //接收服务器发送的消息类型

            // Data-only messages are ignored entirely unless the social switch preference is on;
            // it defaults to off.
            if (AppConfig.getInstance().getPreferenceBooleanValue("sp_key_social_switch", false)) {

                try{
                    new FireBaseMessagingData(getApplicationContext(),message);
                }catch (ExceptionInInitializerError e){
                    e.printStackTrace();
                }

                // 只有开关打开后才会统计
                if (message.getData() != null && message.getData().get("msgType") != null) {
                    try {
                        // msgType values 1, 2 and 3 map to chat, superlike and match receive
                        // events; other numbers record nothing, and non-numeric text is swallowed
                        // by the catch.
                        int pushType = Integer.parseInt(message.getData().get("msgType"));
                        switch (pushType) {
                            case 1:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_chat_message_receive");
                                break;
                            case 2:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_superlike_message_receive");
                                break;
                            case 3:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_match_message_receive");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        // 非法类型不统计
                    }
                }
            }
        } else {

            Log.d(TAG, "getNotification().getBody(): " + message.getNotification().getBody());
            Log.d(TAG, "getNotification().getTitle(): " + message.getNotification().getTitle());
            Log.d(TAG, "getData() actiontype: " + message.getData().get("actiontype"));
            Log.d(TAG, "getData() notifytype: " + message.getData().get("notifytype"));
            Log.d(TAG, "getData() viewtype: " + message.getData().get("viewtype"));
            Log.d(TAG, "getData() weburl: " + message.getData().get("weburl"));
            Log.d(TAG, "getData() iconuri: " + message.getData().get("iconuri"));
            Log.d(TAG, "getData() imageuri: " + message.getData().get("imageuri"));
            Log.d(TAG, "getData() appactivity: " + message.getData().get("appactivity"));
            Log.d(TAG, "getData() title: " + message.getData().get("title"));
            Log.d(TAG, "getData() description: " + message.getData().get("description"));

            // doNotify reads the same data values logged above and needs actiontype and viewtype
            // to show anything.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirebaseNotifyManager.doNotify(getApplicationContext(), message);
                }
            });
        }
    }
}
