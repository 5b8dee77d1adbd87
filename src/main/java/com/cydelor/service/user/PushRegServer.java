/*
 * Runs two fire-and-forget Retrofit calls on CacheThreadPool: the user's country code and the list
 * of excluded countries. Each result is stored in the "camera_config_pref" preferences. Only a
 * successful country answer records today's date in PushConfig. canRequestThisTime compares that
 * date, so callers use it to limit the country request to once a day. Nothing reports back to the
 * caller; failures are only logged.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.push.config.PushConfig;
import com.cydelor.common.push.network.CacheThreadPool;
import com.cydelor.service.country.BlackCountryReponse;
import com.cydelor.service.country.CountryCodeService;
import com.cydelor.service.country.CountryResponse;
import com.melnetor.util.CommonConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the app's server for the user's country and for the countries where no rating prompt is
 * shown, at most once a day, and keeps both where CommonConfig reads them.
 */
public class PushRegServer {
    private static final String TAG = "PushRegServer";
    /**
     * Retrofit requires a base URL that ends with '/', because the service paths are resolved
     * against it.
     */
    private static final String HOST = "http://app.service.example/";
    private static final int VERSION = 1000;
    private static final String COMMON_CONFIG_PREFS = "camera_config_pref";

    private final Context mContext;
    private final CountryCodeService mService;

    public PushRegServer(Context context) {
        // The application context is kept because it is used later from pool tasks, long after the
        // constructor returns.
        mContext = context.getApplicationContext();
        // The service is built once per instance. Only the connect timeout is set, to 30 seconds;
        // the read timeout keeps OkHttp's default.
        mService = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(CountryCodeService.class);
    }

    /**
     * True when the network is up and no country request was made today.
     */
    public boolean canRequestThisTime() {
        // This is false when offline, or when the saved request time equals today's date string.
        // Only getCountryCode sets that time, so the excluded-countries request has no effect on
        // this check.
        return com.cydelor.common.push.network.PushRegServer.isNetworkAvailable(mContext)
                && !com.cydelor.common.push.network.PushRegServer.getDate().equals(
                PushConfig.getInstance(mContext).getRequestTime());
    }

    /**
     * The preferences CommonConfig reads the country and the country set from.
     */
    private SharedPreferences commonConfigPrefs() {
        return mContext.getSharedPreferences(COMMON_CONFIG_PREFS, Context.MODE_PRIVATE);
    }

    public void getCountryCode() {
        // execute() blocks, but it blocks a pool worker rather than the caller.
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<CountryResponse> response = mService
                            .getCountryCode(VERSION, Locale.getDefault().getCountry()).execute();
                    CountryResponse body = response.body();
                    // An empty or missing code stores nothing and leaves the request time unset,
                    // so another attempt is allowed on the same day.
                    if (body != null && !TextUtils.isEmpty(body.getD())) {
                        // apply writes to disk asynchronously; the in-memory preferences see the
                        // new value at once.
                        commonConfigPrefs().edit().putString(CommonConfig.KEY_COUNTRY_CODE, body.getD()).apply();
                        PushConfig.getInstance(mContext).setRequestTime(
                                com.cydelor.common.push.network.PushRegServer.getDate());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getCountryCode failed: " + e);
                }
            }
        });
    }

    public void getBlackCountrySet() {
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    BlackCountryReponse body = mService.getBlackCountryList().execute().body();
                    // A missing list keeps the previous set, while an empty list replaces it with
                    // an empty set.
                    if (body != null && body.getData() != null) {
                        // The list is copied into a HashSet because putStringSet takes a Set;
                        // duplicate codes collapse into one.
                        commonConfigPrefs().edit().putStringSet(CommonConfig.KEY_COUNTRY_CODE_SET,
                                new HashSet<String>(body.getData())).apply();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getBlackCountrySet failed: " + e);
                }
            }
        });
    }
}
