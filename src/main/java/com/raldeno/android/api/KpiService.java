/*
 * Retrofit interface that posts a KpiGroup as the JSON body to /kpi/logBatch and reads the
 * response as a plain Object.
 */
package com.raldeno.android.api;

import com.raldeno.android.models.kpi.KpiGroup;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * KPI service for API
 *
 */

public interface KpiService {
    public static final String KPI_ENDPOINT = "https://api.service.example/api/1.3.4";
    static final String KPI_PATH = "/kpi";

    @POST(KPI_PATH + "/logBatch")
    void logBatch(@Body KpiGroup kpiGroup, Callback<Object> callback);
}
