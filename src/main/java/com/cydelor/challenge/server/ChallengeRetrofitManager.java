/*
 * Builds the API service on every getInstance call after choosing a base URL. The release host is
 * the default, the beta host is used after setUseBetaHost(true), and a non-empty host from setHost
 * overrides both. Setters only affect later getInstance calls, and the state is static and
 * process-wide.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;

public class ChallengeRetrofitManager {

    private static final String HOST_HTTP = "http://api.example";
    private static final String HOST_BETA = "http://203.0.113.10:9090";

    private static boolean isBeta = false;

    /**
     * An empty string means no override.
     */
    private static String host = "";

    public static void setHost(String host) {
        ChallengeRetrofitManager.host = host;
    }

    public static void setUseBetaHost(boolean isBeta) {
        ChallengeRetrofitManager.isBeta = isBeta;
    }

    public static ChallengeAPIService getInstance() {
        if (isBeta) {
            RetrofitManager.setmBaseUrl(HOST_BETA);
        } else {
            RetrofitManager.setmBaseUrl(HOST_HTTP);
        }
        // an explicitly set host overrides the beta/release choice
        if (!StringUtils.isEmpty(host)) {
            RetrofitManager.setmBaseUrl(host);
        }
        RetrofitManager.setConnectTimeout(5);
        return RetrofitManager.getInstance().create(ChallengeAPIService.class);
    }
}
