/*
 * Collects analytics events in memory and uploads them as one batch. One lazily created instance
 * holds the pending events, the per-campaign open timestamps and the app start time. The log
 * methods append events tagged with the last known location, and each open/close pair for a
 * campaign becomes one duration event. sendEvents adds the session-length event, posts the batch
 * when a non-anonymous user is stored, and then empties all state.
 */
package com.raldeno.android.helpers;

import android.content.Context;
import android.util.Log;

import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.kpi.KpiEvent;
import com.raldeno.android.models.kpi.KpiGroup;
import com.raldeno.android.models.kpi.KpiType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KpiHelper {
    private final Context context;
    private final RaldenoApplication raldenoApplication;
    private Long appStartTime;
    private List<KpiEvent> eventList = new ArrayList<>();
    /**
     * Maps each campaign id to the System.currentTimeMillis() at which logCampaignOpen saw it. An
     * entry lasts until the matching close or the next sendEvents.
     */
    private Map<Long, Long> campaignDurationTracker;
    private List<Long> campaignIdsViewed = new ArrayList<>();

    private static KpiHelper mInstance;

    private KpiHelper(Context context, RaldenoApplication raldenoApp) {
        this.context = context;
        this.raldenoApplication = raldenoApp;
        this.eventList = new ArrayList<>();
        this.campaignDurationTracker = new HashMap<>();
        this.campaignIdsViewed = new ArrayList<>();
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their arguments.
     * Until the first call, getmInstance returns null.
     */
    public static KpiHelper createInstance(Context mContext,
                                           RaldenoApplication raldenoApp) {
        if (mInstance == null) {
            mInstance = new KpiHelper(mContext, raldenoApp);
        }
        return mInstance;
    }

    public void logClick(KpiType typeEnum, Long campaignId) {
        KpiEvent event = new KpiEvent(typeEnum, campaignId);
        event = setLocationIfPossible(event);
        eventList.add(event);
        Log.d("KPI", "LogClick " + event);
    }

    public void logFacebookShare(Long campaignId) {
        KpiEvent event = new KpiEvent(KpiType.SHARE_FACEBOOK, campaignId);
        event = setLocationIfPossible(event);
        eventList.add(event);
        Log.d("KPI", "FacebookShare " + event);
    }


    public void logTicketScratch(Long campaignId, int duration) {
        KpiEvent event = new KpiEvent(KpiType.TICKET_SCRATCH, campaignId);
        event = setLocationIfPossible(event);
        event.setDuration((long) duration);
        eventList.add(event);
        Log.d("KPI", "CampaignScratch " + event);
    }

    public void logCampaignView(Long campaignId) {
        KpiEvent event = new KpiEvent(KpiType.CAMPAIGN_VIEW, campaignId);
        event = setLocationIfPossible(event);
        campaignIdsViewed.add(campaignId);
        eventList.add(event);
        Log.d("KPI", "CampaignViewed " + event);
    }

    public void logCampaignOpen(Long campaignId) {
        Log.d("KPI", "CampaignOpen " + campaignId);
        if (campaignDurationTracker.containsKey(campaignId) && campaignId != null && campaignId > 0) {
            campaignDurationTracker.remove(campaignId);
        }
        // The put replaces any earlier start time for the id, so reopening before closing restarts
        // the timer. It runs for any id, while a close only reports ids greater than 0.
        campaignDurationTracker.put(campaignId, System.currentTimeMillis());
    }

    /**
     * Log event on close of campaign.
     *
     * @param campaignId
     */
    public void logCampaignClosed(Long campaignId) {

        // A close with no matching open, or with a null or non-positive id, logs nothing.
        if (campaignDurationTracker.containsKey(campaignId) && campaignId != null && campaignId > 0) {
            Long diff = System.currentTimeMillis();
            diff = diff - campaignDurationTracker.get(campaignId);
            // Integer division truncates, so an open at time t and a close at t+65,400 ms give a
            // duration of 65 seconds.
            int seconds = (int) (diff / 1000);
            campaignDurationTracker.remove(campaignId);
            KpiEvent event = new KpiEvent(KpiType.CAMPAIGN_OPEN, campaignId);
            event.setDuration((long) seconds);
            event = setLocationIfPossible(event);
            eventList.add(event);
            campaignIdsViewed.add(campaignId);
            Log.d("KPI", "CampaignClosed " + event.toString());
        }
    }

    /**
     * Copies latitude and longitude from the application's last location. If no location is known,
     * this method sets no coordinates.
     */
    private KpiEvent setLocationIfPossible(KpiEvent event) {
        MyLocation mLastLocation = raldenoApplication.getLastLocation();
        if (mLastLocation != null) {
            event.setLatitude(mLastLocation.getLatitude());
            event.setLongitude(mLastLocation.getLongitude());
        }
        return event;
    }

    public static KpiHelper getmInstance() {
        return mInstance;
    }

    public void sendEvents() {
        // Add time event first
        addApplicationTimeEvent();

        // Events are sent only for a stored user whose profile exists and is not anonymous. In
        // every other case the clearing below drops the buffered events.
        User user = UserHelper.getUser(raldenoApplication.getApplicationContext());
        UserProfile profile = UserHelper.getUserProfile(raldenoApplication.getApplicationContext());
        if (user != null && profile != null && !profile.isAnonymous()) {

            // The batch uses a separate list, so clearing eventList afterwards does not empty the
            // list handed to KpiGroup.
            List<KpiEvent> temp = new ArrayList<>();

            temp.addAll(eventList);
            KpiGroup kpiGroup = new KpiGroup(temp, Long.valueOf(user.getUserId()));

            if (kpiGroup.getEvents() != null && kpiGroup.getEvents().size() > 0) {
                // logBatch runs asynchronously, and both callbacks only log the outcome.
                ServiceBuilder.getKpiService(raldenoApplication.getMetaDataRaldeno()).logBatch(kpiGroup, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        Log.d("KPI", "SendEvents OK");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.d("KPI", "SendEvents ERROR " + retrofitError);
                    }
                });
                Log.d("KPI", "SendEvents " + eventList.size());
            }
        }
        // Clearing runs whether or not anything was sent. Because appStartTime is reset, appOpened
        // must be called again before the next session length can be measured.
        eventList.clear();
        campaignIdsViewed.clear();
        campaignDurationTracker.clear();
        appStartTime = null;
    }

    /**
     * Adds an APPLICATION_OPEN event only when appOpened has set a start time; 125,900 ms since
     * then gives 125 seconds.
     */
    private void addApplicationTimeEvent() {
        if (appStartTime != null) {
            KpiEvent event = new KpiEvent(KpiType.APPLICATION_OPEN);
            int seconds = (int) ((System.currentTimeMillis() - appStartTime) / 1000);
            event.setDuration((long) seconds);
            event = setLocationIfPossible(event);
            eventList.add(event);
            Log.d("KPI", "AppTime " + event.getDuration());
        }
    }

    /**
     * Repeated calls keep the first start time until sendEvents resets it to null.
     */
    public void appOpened() {
        if (appStartTime == null) {
            appStartTime = System.currentTimeMillis();
        }
    }

}
