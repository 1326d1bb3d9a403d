// Stand-in for Fyber's OfferWallRequester: logs the request and answers that no offer wall is available.
package com.fyber.requesters;

import android.content.Context;
import android.util.Log;

import com.fyber.ads.AdFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfferWallRequester {

    private final RequestCallback callback;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * This stub answers at once that no offer wall is available and asks no server, unlike Fyber,
     * which requests one.
     */
    public void request(Context context) {
        Log.i("Fyber", "offer wall requested " + parameters);
        callback.onAdNotAvailable(AdFormat.OFFER_WALL);
    }
}
