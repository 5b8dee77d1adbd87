/*
 * Holds push-related global state and settings: init stores a Context and an icon id, then
 * registers a MessageClickReceiver for the tap action. Notification switches live in the private
 * SharedPreferences file "notify_config"; each is read by a get method with its own default and
 * written by a matching save method, and NotificationUtil reads the vibrate switch on every post.
 * Event and user-property calls are logged and passed on to SelfieRouterInterface.
 */
package com.cydelor.challenge.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.DrawableRes;

import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.LogUtils;

import java.util.Map;

public class PushManager {



  /**
   * Stays -1 until setmSmallIconID is called; NotificationUtil keeps its own separate icon field.
   */
  public static int mSmallIconID = -1;
  /**
   * Set only by init; before that, getmPackageName returns an empty string and receiver
   * registration returns early.
   */
  public static Context mContext;
  public static int mIconID;

  public static final String SP_NAME_CONFIG = "notify_config";
  public static final String SP_KEY_SWITCH_MESSAGE = "notify_message_switch";
  public static final String SP_KEY_SWITCH_MATCH = "notify_match_switch";
  public static final String SP_KEY_SWITCH_SUPER_LIKE = "notify_super_switch";
  public static final String SP_KEY_SWITCH_VIBRATE = "notify_vibrate_switch";
  public static final String SP_KEY_SWITCH_CENTER = "notify_center_switch";

  /**
   * Context.RECEIVER_NOT_EXPORTED (API 33)
   */
  private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

  public static String getmPackageName() {
    if (mContext == null) {
      // Empty before init, which would make the tap action just "click.action".
      return "";
    }
    return mContext.getPackageName();
  }

  /**
   * The context must be stored before registering, because registration reads mContext and returns
   * early when it is null.
   */
  public static void init(Context context, @DrawableRes int id) {
    mContext = context;
    mIconID = id;
    registerPushClickReceiver();
  }

  public static void setmSmallIconID(@DrawableRes int smallIconID) {
    mSmallIconID = smallIconID;
  }


  private static void registerPushClickReceiver() {
    if (mContext == null) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    String packageName = getmPackageName();
    // The suffix is appended with no separator, e.g. package "a.b" gives action "a.bclick.action";
    // senders must build the same string.
    String messageAction = packageName + "click.action";
    intentFilter.addAction(messageAction);
    BroadcastReceiver pushClickReceiver = new MessageClickReceiver();
    // The flagged overload is used from API 33 on, where RECEIVER_NOT_EXPORTED is defined.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(pushClickReceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(pushClickReceiver, intentFilter);
    }
  }

  /**
   * 事件点打点
   */
  public static void onEvent(Context context, String key, Map<String, String> value) {
    // An empty map neither logs nor sends anything.
    if (value.size() > 0) {
      LogUtils.v("LanrovoAdSdk", "onEvent key:" + key + " param:" + value.toString());
      SelfieRouterInterface.onEvent(key, value);
    }
  }

  public static void onEvent(Context context, String key) {
    LogUtils.v("LanrovoAdSdk", "onEvent key:" + key);
    SelfieRouterInterface.onEvent(key);
  }

  /**
   * 自定义事件打点 -- 上报自定义属性
   */
  public static void setUserProperty(Context context, String property, String value) {
    SelfieRouterInterface.setUserProperty(property, value);
    LogUtils.v("LanrovoAdSdk", "property :" +property + " value :" + value);
  }

  /**
   * 获取消息通知开关 默认 true
   */
  public static boolean getMessageNotificationSwitch(Context context) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    // A missing key counts as enabled, so message notifications start out on.
    boolean open = preferences.getBoolean(SP_KEY_SWITCH_MESSAGE, true);
    return open;
  }

  /**
   * 获取是否进入Match 通知开关 默认 true
   */
  public static boolean getMatchNotificationSwitch(Context context) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    boolean open = preferences.getBoolean(SP_KEY_SWITCH_MATCH, true);
    return open;
  }

  /**
   * 获取 SuperLike 通知开关 默认 true
   */
  public static boolean getSuperLikeNotificationSwitch(Context context) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    boolean open = preferences.getBoolean(SP_KEY_SWITCH_SUPER_LIKE, true);
    return open;
  }


  /**
   * 获取推送振动开关 默认true
   */
  public static boolean getNotificationVibrateSwitch(Context context) {
    // Uses the same file and mode as every other switch, so all five values sit in one preferences
    // file.
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    boolean open = preferences.getBoolean(SP_KEY_SWITCH_VIBRATE, true);
    return open;
  }

  /**
   * 推送开关 默认关闭
   */
  public static boolean getNotificationCenterSwitch(Context context) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    // Unlike the other switches, this one defaults to false, so it reads as off until
    // saveNotificationCenterSwitch(true) runs.
    boolean open = preferences.getBoolean(SP_KEY_SWITCH_CENTER, false);
    return open;
  }

  /**
   * apply writes to disk in the background but updates the in-memory values at once, so a
   * following get returns the new value.
   */
  public static void saveMessageNotificationSwitch(Context context,
                                                   boolean open) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Must use the same key the matching get method reads; renaming one side leaves the saved
    // value unread.
    editor.putBoolean(PushManager.SP_KEY_SWITCH_MESSAGE, open);
    editor.apply();
  }


  public static void saveMatchNotificationSwitch(Context context,
                                                 boolean open) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PushManager.SP_KEY_SWITCH_MATCH, open);
    editor.apply();
  }

  /**
   * NotificationUtil reads this on each post, so a change affects the next notification, not the
   * ones already shown.
   */
  public static void saveNotificationVibrateSwitch(Context context,
                                                   boolean open) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PushManager.SP_KEY_SWITCH_VIBRATE, open);
    editor.apply();
  }

  public static void saveSuperLikeNotificationSwitch(Context context,
                                                     boolean open) {
    SharedPreferences preferences = context.getSharedPreferences(PushManager.SP_NAME_CONFIG,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PushManager.SP_KEY_SWITCH_SUPER_LIKE, open);
    editor.apply();
  }


  public static void saveNotificationCenterSwitch(Context context,
                                                  boolean open) {
    SharedPreferences preferences = context
            .getSharedPreferences(PushManager.SP_NAME_CONFIG,
                    Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PushManager.SP_KEY_SWITCH_CENTER, open);
    editor.apply();
  }

}
