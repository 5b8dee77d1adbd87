/*
 * Keeps one lazily built Retrofit, which is dropped whenever the base URL or the timeout changes
 * so that the next getInstance rebuilds it with the new values. The three methods that touch it
 * share the class lock. Every build sets the Gson converter factory and an OkHttp client carrying
 * the timeout. getMD5 is a separate hashing helper.
 */
package com.cydelor.common.network;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.CustomGsonConvertFactory;

/**
 * The shared Retrofit client. Callers set the base URL and the connect timeout (seconds) before
 * getInstance(); the client is rebuilt when either changes.
 */
public class RetrofitManager {

    private static final int DEFAULT_CONNECT_TIMEOUT = 10;

    private static String mBaseUrl;
    private static int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private static Retrofit mRetrofit;

    /**
     * Retrofit needs a base URL that ends in "/"; one is added when missing.
     */
    public static synchronized void setmBaseUrl(String baseUrl) {
        // A base ending in "api" and one ending in "api/" count as the same URL and keep the
        // cached client.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (!baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mRetrofit = null;
        }
    }

    public static synchronized void setConnectTimeout(int seconds) {
        // An unchanged value keeps the cached client.
        if (seconds != mConnectTimeout) {
            mConnectTimeout = seconds;
            mRetrofit = null;
        }
    }

    public static synchronized Retrofit getInstance() {
        if (mRetrofit == null) {
            // Built with the base URL and timeout current at this moment.
            mRetrofit = newInstance(mBaseUrl);
        }
        return mRetrofit;
    }

    /**
     * A separate client for baseUrl, leaving the shared one as it is.
     */
    public static Retrofit newInstance(String baseUrl) {
        // Uses the current shared timeout as well.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(CustomGsonConvertFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                        .build())
                .build();
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign extension: byte -1 becomes 255 and prints as "ff",
                // and the 16 digest bytes give 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
