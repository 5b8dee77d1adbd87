/*
 * Fetches a country code from a server based on the device locale, at most once per local day and
 * only while a network is connected. It stores the code through PushConfig and sets it as a
 * Firebase Analytics user property. getCountryCode either enqueues the request and reports old and
 * new codes from the callback, or, when no request is due, hands the listener the saved code
 * directly.
 */
package com.cydelor.common.push.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.push.config.PushConfig;
import com.cydelor.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 根据用户语言去服务器请求国家码，每天最多请求一次。
 */
public class PushRegServer {

    private static final String HOST = "http://cpi.example/";

    private Context mContext;

    private CountryCodeService mService;

    public PushRegServer(Context context) {

        mContext = context;

        mService = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(CountryCodeService.class);
    }

    public void getCountryCode(final OnPushServerListener listener) {

        if (canRequestThisTime()) {
            LogUtils.d(PushConfig.TAG, "getCountryCode >>>>>>");
            // Sends the locale's region code, for example "US", with a fixed version value;
            // enqueue returns at once and the reply arrives in a callback.
            mService.getCountryCode(1000, Locale.getDefault().getCountry())
                    .enqueue(new Callback<CountryResponse>() {

                        @Override
                        public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                            // body() is null when the server answered with an error status, in
                            // which case nothing is saved or reported.
                            CountryResponse countryResponse = response.body();
                            if (countryResponse != null) {
                                String countryCode = countryResponse.getD();
                                if (!TextUtils.isEmpty(countryCode)) {

                                    // The old code is read before it is overwritten so the
                                    // listener can compare the two; it is "" on the first
                                    // successful fetch.
                                    String oldCountryCode = PushConfig.getInstance(mContext).getCountryCode();
                                    PushConfig.getInstance(mContext).saveCountryCode(countryCode);

                                    FirebaseAnalytics.getInstance(mContext).setUserProperty("country", PushConfig.getInstance(mContext).getCountryCode());

                                    LogUtils.d(PushConfig.TAG, "saveCountryCode >>>>>> " + countryCode);

                                    if (listener != null) {
                                        listener.onLoadCountryCode(oldCountryCode, countryCode);
                                    }
                                }
                            }
                            // The day is recorded on any reply, even an empty or error one, but
                            // not in onFailure, so a failed call can be retried the same day.
                            PushConfig.getInstance(mContext).setRequestTime(getDate());
                        }

                        @Override
                        public void onFailure(Call<CountryResponse> call, Throwable t) {
                            LogUtils.d(PushConfig.TAG, "getCountryCode >>>>>> error");
                        }
                    });
        } else {
            // 今天已请求过或无网络，直接使用已保存的国家码
            String countryCode = PushConfig.getInstance(mContext).getCountryCode();
            // With nothing saved, the listener is not called at all; otherwise it receives the
            // saved code as both old and new, so the two compare equal.
            if (countryCode != null && !"".equals(countryCode)) {
                if (listener != null) {
                    listener.onLoadCountryCode(countryCode, countryCode);
                }
            }
        }
    }

    public boolean canRequestThisTime() {

        String value = getDate();

        String lastValue;
        lastValue = PushConfig.getInstance(mContext).getRequestTime();

        // Example: a stored "" or a day string that differs from getDate() allows a request, and a
        // stored string equal to today's blocks it. Having no connected network blocks it in every
        // case.
        return isNetworkAvailable(mContext) && (TextUtils.isEmpty(lastValue) || !lastValue.equalsIgnoreCase(value));
    }

    public static String getDate() {
        // The pattern has no time part, so all calls on the same local day produce equal strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");

        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a null service or list, or any
     * exception, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }


    public interface OnPushServerListener {
        void onLoadCountryCode(String oldCountryCode, String newCountryCode);
    }
}
