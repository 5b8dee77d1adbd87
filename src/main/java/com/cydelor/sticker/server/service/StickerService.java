/*
 * Retrofit interface with two GET endpoints. Each fills the api path segment, appends the map
 * entries as query parameters and returns a BaseResponse call.
 */
package com.cydelor.sticker.server.service;

import com.cydelor.sticker.server.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface StickerService {

    @GET("sweet/res/sceneApi/{api}")
    public Call<BaseResponse> requestServer(@Path("api")String api, @QueryMap Map<String, String> map);

    @GET("sns/lockApi/{api}")
    public Call<BaseResponse> requestCommonServer(@Path("api")String api, @QueryMap Map<String, String> map);
}
