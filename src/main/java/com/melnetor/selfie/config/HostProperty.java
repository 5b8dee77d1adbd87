/*
 * Sets one release-or-beta choice on five server clients at startup. init passes the same constant
 * to each setUseBetaHost, so every client gets the same kind of host, and the Application argument
 * is never read.
 */
package com.melnetor.selfie.config;

import android.app.Application;

import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.service.homebutton.HomeButtonService;
import com.cydelor.service.update.CheckUpdateServer;
import com.cydelor.sticker.server.ShopResourceServer;
import com.melnetor.stat.FlurryStatApiImpl;

/**
 * Picks the servers the app talks to at its start: the release hosts, or the test (beta) hosts
 * of every server that has them.
 */
public class HostProperty {
    /**
     * False, so init points every server at its release host; changing it moves all five at once.
     */
    private static final boolean USE_BETA_HOST = false;

    public static void init(Application application) {
        HomeButtonService.setUseBetaHost(USE_BETA_HOST);
        CheckUpdateServer.setUseBetaHost(USE_BETA_HOST);
        ChallengeRetrofitManager.setUseBetaHost(USE_BETA_HOST);
        ShopResourceServer.setUseBetaHost(USE_BETA_HOST);
        FlurryStatApiImpl.setUseBetaHost(USE_BETA_HOST);
    }
}
