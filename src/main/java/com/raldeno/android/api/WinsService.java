/*
 * Retrofit 1 interface for the wins endpoints. Each method is asynchronous, returns void and hands
 * the parsed JSON answer to its Callback. The listing overloads share one GET path and differ only
 * in the extra query parameter they add. Calls on a single win put its id into the path and send
 * their data as a JSON body, or as a multipart upload for the cashback receipt.
 */
package com.raldeno.android.api;

import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.fragments.DiscardRequest;
import com.raldeno.android.models.BasicBodyRequest;
import com.raldeno.android.models.ClaimBodyRequest;
import com.raldeno.android.models.NutsAwarded;
import com.raldeno.android.models.ShipRedeemRequest;
import com.raldeno.android.models.Win;
import com.raldeno.android.models.WinDetails;
import com.raldeno.android.models.WinRedeemBody;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Wins service for API
 *
 */

public interface WinsService {
    String WINS_ENDPOINT = "https://api.service.example/api/1.3.4";
    /**
     * Interface fields are implicitly static final, so WINS_PATH is a compile-time constant and
     * can be joined with suffixes inside the annotations.
     */
    static final String WINS_PATH = "/wins";

    /**
     * Retrofit 1 leaves out query values and headers that are null, so a missing lat, lng, cc,
     * retry or winId is simply not sent, and the ticket filter goes as its toString text. The
     * primitive favourites flag of the second overload is always sent, false included.
     */
    @GET(WINS_PATH + ".json")
    void getWins(@Query("token") String token,
                 @Query("userId") long userId,
                 @Query("targetDim1") int targetDim1,
                 @Query("targetDim2") int targetDim2,
                 @Query("lat") Double lat,
                 @Query("lng") Double lng,
                 @Query("cc") String cc,
                 @Query("tz") String tz,
                 @Query("lang") String lang,
                 @Header(ServiceBuilder.HEADER_RETRY) String retry,
                 @Query("ticketFilter") TicketFilterType ticketFilterType,
                 Callback<List<Win>> callback);

    /**
     * Only the user's favourite wins.
     */
    @GET(WINS_PATH + ".json")
    void getWins(@Query("token") String token,
                 @Query("userId") long userId,
                 @Query("targetDim1") int targetDim1,
                 @Query("targetDim2") int targetDim2,
                 @Query("lat") Double lat,
                 @Query("lng") Double lng,
                 @Query("cc") String cc,
                 @Query("tz") String tz,
                 @Query("lang") String lang,
                 @Header(ServiceBuilder.HEADER_RETRY) String retry,
                 @Query("ticketFilter") TicketFilterType ticketFilterType,
                 @Query("favourites") boolean favourites,
                 Callback<List<Win>> callback);

    /**
     * The one win with this id if the user owns it, whatever the filter; else an empty list.
     */
    @GET(WINS_PATH + ".json")
    void getWins(@Query("token") String token,
                 @Query("userId") long userId,
                 @Query("targetDim1") int targetDim1,
                 @Query("targetDim2") int targetDim2,
                 @Query("lat") Double lat,
                 @Query("lng") Double lng,
                 @Query("cc") String cc,
                 @Query("tz") String tz,
                 @Query("lang") String lang,
                 @Header(ServiceBuilder.HEADER_RETRY) String retry,
                 @Query("ticketFilter") TicketFilterType ticketFilterType,
                 @Query("winId") Long winId,
                 Callback<List<Win>> callback);

    /**
     * firstCall and winId are primitives and are always sent; a null lat or lng is dropped.
     */
    @GET(WINS_PATH + "/details.json")
    void getWinDetails(@Query("token") String token,
                       @Query("targetDim1") int targetDim1,
                       @Query("targetDim2") int targetDim2,
                       @Query("lat") Double lat,
                       @Query("lng") Double lng,
                       @Query("lang") String lang,
                       @Query("firstCall") boolean firstCall,
                       @Query("winId") long winId,
                       @Header(ServiceBuilder.HEADER_RETRY) String retry,
                       Callback<WinDetails> callback);

    /**
     * The server answers with a JSON string.
     */
    @GET(WINS_PATH + "/{winId}/giftToken.json")
    void getGiftToken(@Query("userId") long userId,
                      @Query("token") String token,
                      @Path("winId") long winId,
                      Callback<String> callback);

    /**
     * The winId argument replaces {winId} in the path. All redeem calls answer with NutsAwarded
     * except redeemEan.
     */
    @POST(WINS_PATH + "/{winId}/redeem.json")
    void redeem(@Path("winId") long winId, @Body WinRedeemBody body, Callback<NutsAwarded> callback);

    @POST(WINS_PATH + "/{winId}/redeemCode.json")
    void redeemCode(@Path("winId") long winId, @Body WinRedeemBody body, Callback<NutsAwarded> callback);

    /**
     * The answer is left as a plain Object, so this redemption gives callers no awarded-nuts
     * model.
     */
    @POST(WINS_PATH + "/{winId}/redeemEan.json")
    void redeemEan(@Path("winId") long winId, @Body WinRedeemBody body, Callback<Object> callback);

    @POST(WINS_PATH + "/{winId}/redeemLink.json")
    void redeemLink(@Path("winId") long winId, @Body WinRedeemBody body, Callback<NutsAwarded> callback);

    @POST(WINS_PATH + "/{winId}/redeemPin.json")
    void redeemPin(@Path("winId") long winId, @Body WinRedeemBody body, Callback<NutsAwarded> callback);

    /**
     * Unlike the other redeem calls, shipping sends its own body type, ShipRedeemRequest.
     */
    @POST(WINS_PATH + "/{winId}/redeemShip.json")
    void redeemShip(@Path("winId") long winId, @Body ShipRedeemRequest body, Callback<NutsAwarded> callback);

    /**
     * Flips the favourite flag of the win.
     */
    @POST(WINS_PATH + "/{winId}/favorite.json")
    void toggleWinFavoriteState(@Path("winId") long winId, @Body BasicBodyRequest body, Callback<Object> callback);

    /**
     * Sent as multipart form data with the receipt photo in the part named image.
     */
    @Multipart
    @POST(WINS_PATH + "/{winId}/cashback")
    void cashbackUpload(@Query("token") String token,
                        @Path("winId") long winId,
                        @Part("image") TypedFile image,
                        Callback<Object> callback);

    /**
     * The claim data goes as a ClaimBodyRequest body, and the answer is not parsed into a model.
     */
    @POST(WINS_PATH + "/{winId}/claim.json")
    void claimGift(@Path("winId") long winId, @Body ClaimBodyRequest body, Callback<Object> callback);

    /**
     * POST, because a Retrofit 1 DELETE cannot carry a body.
     */
    @POST(WINS_PATH + "/{winId}/discard.json")
    void discardWin(@Path("winId") long winId, @Body DiscardRequest body, Callback<Object> callback);
}
