/*
 * Retrofit interface for ticket lists, scratch details, ticket details and sharing, all under
 * /tickets. Each method is asynchronous and delivers its parsed result to the final Callback
 * argument. The read calls share one query set: token, userId, the targetDim1/targetDim2 pair, lat
 * and lng, cc and tz. They also pass a per-call value for the raldeno_retry header.
 */
package com.raldeno.android.api;

import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.models.ScratchDetails;
import com.raldeno.android.models.ShareTicketRequest;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.models.TicketDetails;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Ticket service for API
 *
 */

public interface TicketService {
    public static final String TICKET_ENDPOINT = "https://api.service.example/api/1.3.4";
    static final String TICKETS_PATH = "/tickets";

    /**
     * The two getTickets overloads share a path. This one sends campaignId, and Java tells the
     * overloads apart by parameter count and types. lat and lng are boxed Double, so they may be
     * null, and Retrofit leaves null query values out.
     */
    @GET(TICKETS_PATH + ".json")
    void getTickets(@Query("token") String token,
                    @Query("userId") long userId,
                    @Query("targetDim1") int targetDim1,
                    @Query("targetDim2") int targetDim2,
                    @Query("lat") Double lat,
                    @Query("lng") Double lng,
                    @Query("cc") String cc,
                    @Query("tz") String tz,
                    @Query("campaignId") long campaignId,
                    @Query("ticketFilter") TicketFilterType ticketFilterType,
                    @Header(ServiceBuilder.HEADER_RETRY) String retry,
                    Callback<List<Ticket>> callback);

    /**
     * Sends no campaignId. The retry header comes before ticketFilter here, so argument order
     * differs from the other overload even for the parameters both share.
     */
    @GET(TICKETS_PATH + ".json")
    void getTickets(@Query("token") String token,
                    @Query("userId") long userId,
                    @Query("targetDim1") int targetDim1,
                    @Query("targetDim2") int targetDim2,
                    @Query("lat") Double lat,
                    @Query("lng") Double lng,
                    @Query("cc") String cc,
                    @Query("tz") String tz,
                    @Header(ServiceBuilder.HEADER_RETRY) String retry,
                    @Query("ticketFilter") TicketFilterType ticketFilterType,
                    Callback<List<Ticket>> callback);

    /**
     * Unlike getTickets, the scratch and details calls also send lang and always take campaignId.
     * The two differ only in path and result type.
     */
    @GET(TICKETS_PATH + "/scratch.json")
    void getScratchingDetails(@Query("token") String token,
                              @Query("userId") long userId,
                              @Query("campaignId") long campaignId,
                              @Query("targetDim1") int targetDim1,
                              @Query("targetDim2") int targetDim2,
                              @Query("lat") Double lat,
                              @Query("lng") Double lng,
                              @Query("cc") String cc,
                              @Query("tz") String tz,
                              @Query("lang") String lang,
                              @Header(ServiceBuilder.HEADER_RETRY) String retry,
                              Callback<ScratchDetails> callback);

    @GET(TICKETS_PATH + "/details.json")
    void getTicketDetails(@Query("token") String token,
                          @Query("userId") long userId,
                          @Query("campaignId") long campaignId,
                          @Query("targetDim1") int targetDim1,
                          @Query("targetDim2") int targetDim2,
                          @Query("lat") Double lat,
                          @Query("lng") Double lng,
                          @Query("cc") String cc,
                          @Query("tz") String tz,
                          @Query("lang") String lang,
                          @Header(ServiceBuilder.HEADER_RETRY) String retry,
                          Callback<TicketDetails> callback);

    /**
     * The only write call. The ShareTicketRequest is sent as the JSON body with no query
     * parameters or retry header, and the response is read as a plain Object.
     */
    @POST(TICKETS_PATH + "/share.json")
    void shareTicket(@Body ShareTicketRequest body, Callback<Object> callback);

}
