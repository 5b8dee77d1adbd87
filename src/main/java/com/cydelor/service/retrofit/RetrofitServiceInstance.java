/*
 * Hands out one lazily created Retrofit service. Its feedback method posts a list of multipart
 * parts to the feedback path under the fixed base URL and reads the response with Gson into
 * ResultBean.
 */
package com.cydelor.service.retrofit;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class RetrofitServiceInstance {

    private static final String HOST = "http://app.service.example/";
    private static RetrofitService retrofitService;

    public interface RetrofitService {
        @Multipart
        @POST("feedback")
        Call<ResultBean> feedback(@Part List<MultipartBody.Part> parts);
    }

    public static RetrofitService getInstance() {

        // The null check and the creation both run under the class lock, so concurrent first
        // callers build only one service; the inner block re-enters the same lock.
        synchronized (RetrofitServiceInstance.class) {
            if (retrofitService == null) {
                synchronized (RetrofitServiceInstance.class) {
                    Retrofit retrofit=new Retrofit.Builder()
                            .baseUrl(HOST)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    retrofitService = retrofit.create(RetrofitService.class);
                }
            }
        }
        return retrofitService;
    }
}
