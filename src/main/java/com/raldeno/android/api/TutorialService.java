/*
 * Retrofit interface that fetches a list of Tutorial with a GET to /tutorials.json. It filters by
 * updatedFrom, the targetDim1/targetDim2 pair and a query named language rather than lang.
 */
package com.raldeno.android.api;

import com.raldeno.android.models.Tutorial;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface TutorialService {
    String TUTORIAL_ENDPOINT = "https://api.service.example/api/1.3.4";
    String TUTORIALS_SERVICE = "/tutorials";

    @GET(TUTORIALS_SERVICE + ".json")
    void getTutorials(
            @Query("updatedFrom") String updatedFrom,
            @Query("targetDim1") int targetDim1,
            @Query("targetDim2") int targetDim2,
            @Query("language") String language,
            Callback<List<Tutorial>> callback
    );
}
