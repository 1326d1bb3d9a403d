/*
 * Retrofit interface for account, profile, notification and social calls under /users. Most calls
 * put the user ID in the path and send either a token query parameter or a request body. Every
 * method is asynchronous and passes its parsed result, or a plain Object where no typed result is
 * declared, to the trailing Callback. Only the two nutsCount calls take the raldeno_retry header.
 */
package com.raldeno.android.api;

import com.raldeno.android.models.ChangePasswordBody;
import com.raldeno.android.models.CodeRequest;
import com.raldeno.android.models.EmailCheckRequest;
import com.raldeno.android.models.EmailRequest;
import com.raldeno.android.models.LoginAnonymousRequest;
import com.raldeno.android.models.Notification;
import com.raldeno.android.models.NotificationCount;
import com.raldeno.android.models.NutsAwarded;
import com.raldeno.android.models.NutsCount;
import com.raldeno.android.models.SignUpWithFacebook;
import com.raldeno.android.models.SignupAnonymous;
import com.raldeno.android.models.SignupRequest;
import com.raldeno.android.models.SocialAction;
import com.raldeno.android.models.SocialInviteInfo;
import com.raldeno.android.models.UpdateGcmIdRequest;
import com.raldeno.android.models.UpdateNotificationOptions;
import com.raldeno.android.models.UpdateProfileRequest;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserCodeResponse;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.UserProfilePage;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * User service for API
 *
 */

public interface UserService {
    String USER_ENDPOINT = "https://api.service.example/api/1.3.4";
    static final String USER_PATH = "/users";

    /**
     * Shares its path with getUserNutsCountWithLocation; this variant sends no location.
     */
    @GET(USER_PATH + "/{userId}/nutsCount.json")
    void getUserNutsCount(@Path("userId") long userId,
                          @Query("token") String token,
                          @Header(ServiceBuilder.HEADER_RETRY) String retry,
                          Callback<NutsCount> callback);

    /**
     * Same path as getUserNutsCount. The location parameters are boxed, so a null lat, lng or cc
     * is left out of the query.
     */
    @GET(USER_PATH + "/{userId}/nutsCount.json")
    void getUserNutsCountWithLocation(@Path("userId") long userId,
                                     @Query("token") String token,
                                     @Query("lat") Double lat,
                                     @Query("lng") Double lng,
                                     @Query("cc") String cc,
                                     @Header(ServiceBuilder.HEADER_RETRY) String retry,
                                     Callback<NutsCount> callback);

    /**
     * A GET on /users/{userId}.json returns the profile, a POST on the same path creates a user,
     * and a PUT updates it.
     */
    @GET(USER_PATH + "/{userId}.json")
    void getUserProfile(@Path("userId") long userId,
                        @Query("token") String token,
                        Callback<UserProfile> callback);

    @POST(USER_PATH + "/{userId}/resendVerification.json")
    void resendVerification(@Path("userId") long userId,
                            @Body EmailRequest emailRequest,
                            Callback<Object> callback);

    @POST(USER_PATH + "/{userId}/password.json")
    void changePassword(
            @Path("userId") long userId,
            @Body ChangePasswordBody changePasswordBody,
            Callback<Object> callback);

    /**
     * Needs a user ID in the path, unlike createAnonymousUser, which posts only a body. Both
     * return a User.
     */
    @POST(USER_PATH + "/{userId}.json")
    void createUser(@Path("userId") long userId, @Body SignupRequest signupRequest,
                    Callback<User> callback);

    @POST(USER_PATH + "/anonymous.json")
    void createAnonymousUser(
            @Body SignupAnonymous signupAnonymous,
            Callback<User> callback);

    @POST(USER_PATH + "/{userId}/paypalEmail.json")
    void sendPayPalEmail(
            @Path("userId") long userId,
            @Body EmailRequest emailRequest,
            Callback<Object> callback);

    @POST(USER_PATH + "/{userId}/code.json")
    void sendCode(@Path("userId") long userId, @Body CodeRequest codeRequest, Callback<UserCodeResponse> callback);

    /**
     * Multipart POST in which the file goes as the part named image while the token stays in the
     * query string. Unlike most paths here, this one has no .json suffix.
     */
    @Multipart
    @POST(USER_PATH + "/{userId}/image")
    void profileImageUpload(@Path("userId") long userId,
                            @Query("token") String token,
                            @Part("image") TypedFile userImage,
                            Callback<Object> callback);

    @POST(USER_PATH + "/{userId}/ridGcm.json")
    void updateGcmId(@Path("userId") long userId,
                     @Body UpdateGcmIdRequest body,
                     Callback<Object> callback);

    @GET(USER_PATH + "/{userId}/notifications.json")
    void getNotifications(@Path("userId") long userId, @Query("token") String token, Callback<List<Notification>> callback);

    @GET(USER_PATH + "/{userId}/notifications/count.json")
    void getNotificationsCount(@Path("userId") long userId,
                               @Query("token") String token,
                               Callback<NotificationCount> callback);

    /**
     * Login posts only a body and returns a UserProfile, the same result type as getUserProfile
     * and getUserByFbId.
     */
    @POST(USER_PATH + "/login.json")
    void loginUser(@Body LoginAnonymousRequest body, Callback<UserProfile> callback);

    /**
     * The path carries profileId while userId is a separate query value, so the two can differ,
     * for example profileId 42 with userId 7.
     */
    @GET(USER_PATH + "/{profileId}/profile.json")
    void getProfilePage(@Path("profileId") long profileId,
                        @Query("token") String token,
                        @Query("userId") long userId,
                        @Query("targetDim1") int targetDim1,
                        @Query("targetDim2") int targetDim2,
                        @Query("tz") String tz,
                        Callback<UserProfilePage> callback);

    /**
     * The only DELETE. It sends the token as a query parameter and no body, and its path has no
     * .json suffix.
     */
    @DELETE(USER_PATH + "/{userId}")
    void deleteAccount(@Path("userId") long userId,
                       @Query("token") String token,
                       Callback<Object> callback);

    @GET(USER_PATH + "/{userId}/socialInviteInfo.json")
    void getSocialInvite(@Path("userId") long userId,
                         @Query("token") String token,
                         Callback<SocialInviteInfo> callback);

    /**
     * passwordReset and checkEmail share the EmailCheckRequest body type, and neither path holds a
     * user ID.
     */
    @POST(USER_PATH + "/passwordReset.json")
    void passwordReset(@Body EmailCheckRequest emailCheckRequest,
                       Callback<Object> callback);

    @POST(USER_PATH + "/emailCheck.json")
    void checkEmail(@Body EmailCheckRequest emailCheckRequest,
                    Callback<Object> callback);

    /**
     * Sends the UpdateProfileRequest body and gets NutsAwarded back rather than a profile.
     */
    @PUT(USER_PATH + "/{userId}.json")
    void updateUserProfile(@Path("userId") long userId, @Body UpdateProfileRequest body, Callback<NutsAwarded> callback);

    @PUT(USER_PATH + "/{userId}/options/notifications.json")
    void updateUserProfileNotifications(@Path("userId") long userId,
                                        @Body UpdateNotificationOptions body,
                                        Callback<Object> callback);

    /**
     * The info terms and FAQ calls differ only in path. Both take lang and read the response as a
     * String.
     */
    @GET(USER_PATH + "/{userId}/infoTerms.json")
    void getInfoTerms(@Path("userId") long userId, @Query("token") String token, @Query("lang") String lang, Callback<String> callback);

    @GET(USER_PATH + "/{userId}/infoFaqs.json")
    void getFaqTerms(@Path("userId") long userId, @Query("token") String token, @Query("lang") String lang, Callback<String> callback);

    /**
     * The three social calls share the SocialAction body and differ only in path.
     */
    @POST(USER_PATH + "/{userId}/socialLike.json")
    void socialLike(@Path("userId") long userId, @Body SocialAction socialAction, Callback<Object> callback);

    @POST(USER_PATH + "/{userId}/socialAppDownload.json")
    void socialDownload(@Path("userId") long userId, @Body SocialAction socialAction, Callback<Object> callback);

    @POST(USER_PATH + "/{userId}/socialRate.json")
    void socialRate(@Path("userId") long userId, @Body SocialAction socialAction, Callback<Object> callback);

    /**
     * fbId is a String path value, unlike the numeric user IDs elsewhere, and no token is sent.
     */
    @GET(USER_PATH + "/fbId/{fbId}.json")
    void getUserByFbId(@Path("fbId") String fbId, Callback<UserProfile> callback);

    /**
     * Posts SignUpWithFacebook for the given user ID and returns a User, as createUser does.
     */
    @POST(USER_PATH + "/{userId}/fb.json")
    void createUserWithFbId(@Path("userId") long userId, @Body SignUpWithFacebook signUpWithFacebook , Callback<User> callback);
}
