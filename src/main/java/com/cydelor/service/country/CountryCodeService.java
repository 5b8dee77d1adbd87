/*
 * Retrofit API with two GET calls: a country-code lookup sent with ver and code query parameters,
 * and a black-country list fetch.
 */
package com.cydelor.service.country;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {

    @GET("inetApi/getCountryCode")
    Call<CountryResponse> getCountryCode(@Query("ver") int ver, @Query("code") String model);

    @GET("blackListApi/commentCountry")
    Call<BlackCountryReponse> getBlackCountryList();
}
