/*
 * Singleton Retrofit client of the shop API. List and recommend calls block the calling thread and
 * return the raw JSON body. The detail and banner calls are queued asynchronously. The banner call
 * reduces every failure to a null list for the listener.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the shop server (base {@link #BASE_URL}): package lists, recommended packages, one
 * package's detail and the home page banners.
 */
public class ApiManager {
    public static final String BASE_URL = "http://api.example/shop/";

    /**
     * Hands over the banner list, or null when the request failed.
     */
    public interface FirebaseDataResultListeren {
        void onDataResult(List<ShopHomePageBanner> bannerData);
    }

    /**
     * Paths are resolved against BASE_URL. list and recommend return raw ResponseBody, so their
     * JSON reaches callers unparsed.
     */
    interface ShopService {
        @GET("resource/list")
        Call<ResponseBody> list(@Query("category") int category, @Query("page") int page);

        @GET("resource/recommend")
        Call<ResponseBody> recommend(@Query("category") int category, @Query("page") int page);

        @GET("resource/detail")
        Call<ShopDetailResourceResponse> detail(@Query("id") int id);

        @GET("banner/list")
        Call<ShopHomePageBannerResourceResponse> banners();
    }

    /**
     * The instance is created on first use inside the synchronized getInstance, so only one
     * service is ever built.
     */
    private static ApiManager sInstance;
    private final ShopService mService;

    private ApiManager() {
        mService = RetrofitManager.newInstance(BASE_URL).create(ShopService.class);
    }

    public static synchronized ApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    /**
     * The packages of a category, one page, as the server's JSON text. Runs on the calling thread.
     */
    public String getShopResourceV2WithStringResponse(Context context, int category, int page) throws IOException {
        // execute() blocks, so on Android this must not run on the main thread (the platform
        // rejects network calls there).
        return bodyText(mService.list(category, page).execute());
    }

    /**
     * The recommended packages of a category, as the server's JSON text. Runs on the calling thread.
     */
    public String getShopResourceV2WithStringResponseRecommend(Context context, int category, int page) throws IOException {
        return bodyText(mService.recommend(category, page).execute());
    }

    /**
     * The caller's callback receives Retrofit's response unchanged, including non-2xx statuses and
     * failures.
     */
    public void getShopDetailReource(int id, Callback<ShopDetailResourceResponse> callback) {
        mService.detail(id).enqueue(callback);
    }

    public void getShopHomePageBannerResource(final FirebaseDataResultListeren listener) {
        mService.banners().enqueue(new Callback<ShopHomePageBannerResourceResponse>() {
            @Override
            public void onResponse(Call<ShopHomePageBannerResourceResponse> call, Response<ShopHomePageBannerResourceResponse> response) {
                ShopHomePageBannerResourceResponse body = response.body();
                // A missing body and a body whose isConnectSuccessful is false both give null. The
                // listener must not be null.
                listener.onDataResult(body != null && body.isConnectSuccessful() ? body.getData() : null);
            }

            @Override
            public void onFailure(Call<ShopHomePageBannerResourceResponse> call, Throwable t) {
                listener.onDataResult(null);
            }
        });
    }

    /**
     * Any non-2xx status, or a missing body, becomes an IOException, for example "HTTP 404".
     */
    private static String bodyText(Response<ResponseBody> response) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code());
        }
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }
}
