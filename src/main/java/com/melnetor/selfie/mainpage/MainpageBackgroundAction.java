/*
 * Turns a link string into a navigation: a parseable intent URI, an activity class name, a Play
 * Store or web URL, or a "router@" or "editor@" route, each handled in one branch of setAction.
 * Intent and class-name launches are pinned to the "best.sweet.selfie" package, and shop targets
 * start with startActivityForResult and request code 71. Web links go through jumpToSystemBrowser,
 * which prefers Chrome when it is installed. A click event is then logged unless an exception is
 * thrown first; exceptions are caught and printed.
 */
package com.melnetor.selfie.mainpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnetor.onevent.OnEvent_2_15;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.events.ValentineEntry;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.IntentUtil;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;

public class MainpageBackgroundAction {
    private static final String GPLAY_HOST = "play.google.com";
    public static void setAction(final Activity activity, final ImageView imageview,final String link,final String fromPage) {
        try {
            // A null or empty link does nothing, not even the event logging at the end.
            if (!TextUtils.isEmpty(link)) {
                // A non-null parse result takes precedence, so only strings that don't parse reach
                // the prefix checks below.
                Intent targetIntent = IntentUtil.getIntentFromStr(link);
                if (targetIntent != null) {
                    if(!activity.isFinishing()){
                        ComponentName component = targetIntent.getComponent();
                        if (component != null) {
                            try {
                                // Keeps the parsed class name but forces the package, so a parsed
                                // intent always targets this app; on failure the original
                                // component stays.
                                ComponentName componentName = new ComponentName("best.sweet.selfie", component.getClassName());
                                targetIntent.setComponent(componentName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        targetIntent.setPackage("best.sweet.selfie");
                        // Matches substrings of the raw link, including the trailing ";" of the
                        // intent URI form, so only shop list or shop preview links get the push
                        // flag and request code 71.
                        if(link.contains("com.melnetor.shop.ShopActivity;") || link.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")){
                            targetIntent.putExtra("extra_key_shop_from_push",true);
                            if(!TextUtils.isEmpty(fromPage))
                                targetIntent.putExtra("frompage",fromPage);
                            activity.startActivityForResult(targetIntent, 71);
                        }else {
                            activity.startActivity(targetIntent);
                        }
                    }
                } else if (link.startsWith("com.melnetor")) {
                    if(!activity.isFinishing()) {
                        Intent intent = new Intent();
                        intent.setClassName(activity, link);
                        intent.setPackage("best.sweet.selfie");
                        // Both conditions are needed: a shop class name without fromPage falls to
                        // the else branch and starts with NEW_TASK and no result.
                        if (link.equalsIgnoreCase("com.melnetor.shop.ShopActivity") && !TextUtils.isEmpty(fromPage)) {
                            intent.putExtra("extra_key_shop_from_push", true);
                            intent.putExtra("frompage", fromPage);
                            activity.startActivityForResult(intent, 71);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                } else if(link.contains(GPLAY_HOST)){
                    if(!activity.isFinishing()){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }else if(link.startsWith("http://") || link.startsWith("https://")){
                    if(!activity.isFinishing()){
                        jumpToSystemBrowser(activity,link);
                    }
                }else if (link.startsWith("router@")){
                    // replace removes every occurrence, not only the prefix; "router@home" gives
                    // "home".
                    String target = link.replace("router@","");
                    Router.getInstance()
                            .build(target)
                            .setPackage("best.sweet.selfie")
                            .exec(activity);
                }else if (link.startsWith("editor@")){
                    // "editor@3" gives mode 3, while "editor@abc" gives -1 and falls back to mode
                    // 0; the gallery opens with request code 41.
                    int mode = getModeIndex(link);
                    if(mode == -1) mode = 0;
                    Router.getInstance()
                            .build("gallery")
                            .putExtra("extra_switch_mode",mode)
                            .setPackage("best.sweet.selfie")
                            .exec(activity,41);
                    OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,"home_edit_click");
                }
                OnEvent_2_61.onEventWithArgs(activity,"home_bk_enter_activity_ex_click","link",link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getModeIndex(String link) {
        int modeIndex = -1;
        try {
            // Parses everything after the first '@'; with no '@' indexOf gives -1, so index is 0
            // and the whole string is parsed.
            int index = link.indexOf("@") + 1;
            modeIndex = Integer.valueOf(link.substring(index));
        }catch (Exception e){
            // not a number: keep -1
        }
        return modeIndex;
    }

    private static void jumpToSystemBrowser(Activity activity,String link){
        if(!TextUtils.isEmpty(link) && activity != null){
            // Valentine links open through ValentineEntry with argument 2 instead of a browser.
            if(ValentineEntry.isValentineLink(link)){
                ValentineEntry valentineEntry = new ValentineEntry();
                valentineEntry.doClickValentineEntry(activity,2);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chrome is set as the target only when installed; otherwise the system resolves
                // any handler.
                if(Util.isAppInstalled(activity,"com.android.chrome")) intent.setPackage("com.android.chrome");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The toast is shown only on the main thread; off it the failure passes
                    // silently.
                    if(com.bumptech.glide.util.Util.isOnMainThread()){
                        ToastUtil.showShortToast(activity, R.string.no_browser_alter);
                    }
                }
            }
        }
    }
}
