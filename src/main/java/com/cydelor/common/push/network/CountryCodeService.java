/*
 * Retrofit GET request that sends a version and a country code as query parameters and parses the
 * reply into a CountryResponse.
 */
package com.cydelor.common.push.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {

    @GET("common/country/getCountryCode")
    Call<CountryResponse> getCountryCode(@Query("ver") int version, @Query("code") String nationcode);

}
