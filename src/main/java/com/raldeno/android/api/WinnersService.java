/*
 * Retrofit interface for winner data. getWinners fetches a list of WinnerRow from /winners.json,
 * and getWinnersDetails fetches WinnersDetails for one productId from /winners/details.json. Both
 * are asynchronous and send the same token, userId, targetDim1/targetDim2, lat, lng and cc
 * queries. Both also take a per-call raldeno_retry header value.
 */
package com.raldeno.android.api;

import com.raldeno.android.models.WinnerRow;
import com.raldeno.android.models.WinnersDetails;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * Winners service for API
 *
 */

public interface WinnersService {
    public static final String WINNERS_ENDPOINT = "https://api.service.example/api/1.3.4";
    static final String WINNERS_PATH = "/winners";

    @GET(WINNERS_PATH + ".json")
    void getWinners(
            @Query("token") String token,
            @Query("userId") long userId,
            @Query("targetDim1") int targetDim1,
            @Query("targetDim2") int targetDim2,
            @Query("lat") Double lat,
            @Query("lng") Double lng,
            @Query("cc") String cc,
            @Header(ServiceBuilder.HEADER_RETRY) String retry,
            Callback<List<WinnerRow>> callback
    );

    /**
     * productId is the only query this adds to getWinners. Unlike the ticket calls, no tz or lang
     * is sent.
     */
    @GET(WINNERS_PATH + "/details.json")
    void getWinnersDetails(
            @Query("token") String token,
            @Query("userId") long userId,
            @Query("productId") long productId,
            @Query("targetDim1") int targetDim1,
            @Query("targetDim2") int targetDim2,
            @Query("lat") Double lat,
            @Query("lng") Double lng,
            @Query("cc") String cc,
            @Header(ServiceBuilder.HEADER_RETRY) String retry,
            Callback<WinnersDetails> callback
    );

}
