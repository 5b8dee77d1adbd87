/*
 * Public entry points of the challenge SDK: route path constants for host navigation, plus static
 * pass-throughs that register an event listener with SelfieRouterInterface and clear
 * ConfigManager's cache for a context.
 */
package com.cydelor.challenge;

import android.content.Context;

import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.utils.SelfieRouterInterface;

public class ChallengeSdk {

    public static final String ROUTER_VOTE_HOMEPAGE = "challenge/vote/homepage";
    public static final String ROUTER_PROFILE_EDIT = "challenge/profile/edit";
    public static final String ROUTER_USER_PROFILE = "challenge/user/profile";

    public static void regiesterOnEventListener(SelfieRouterInterface.OnEventListener listener) {
        SelfieRouterInterface.regiesterOnEventListener(listener);
    }

    public static void clearCache(Context context){
        ConfigManager.clearCache(context);
    }
}
