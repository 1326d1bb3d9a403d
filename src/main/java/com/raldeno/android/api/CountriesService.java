/*
 * Retrofit interface whose getCountries makes an asynchronous GET to /countries.json with the lang
 * query and hands a list of Country to the callback.
 */
package com.raldeno.android.api;

import com.raldeno.android.models.Country;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Countries service for API
 *
 */

public interface CountriesService {
    public static final String COUNTRY_ENDPOINT = "https://api.service.example/api/1.3.4";
    static final String COUNTRIES_SERVICE = "/countries";

    @GET(COUNTRIES_SERVICE + ".json")
    void getCountries(
            @Query("lang") String language,
            Callback<List<Country>> callback
    );
}
