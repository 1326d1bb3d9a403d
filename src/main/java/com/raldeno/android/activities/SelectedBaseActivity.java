package com.raldeno.android.activities;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareDialog;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.models.ShareTicketRequest;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the ticket and win detail screens: shares their link on Facebook. A subclass sets
 * ticketShareInProgress or winShareInProgress and shareId for an item not shared yet; that share
 * is then reported to the backend, and afterShare runs once the backend has it.
 */
public class SelectedBaseActivity extends BaseActivity {

    protected long shareId;
    protected boolean ticketShareInProgress = false;
    protected boolean winShareInProgress = false;

    /**
     * Without a flag set the link is only posted again. A cancelled or failed share clears the
     * flags.
     */
    protected void shareTicket(String shareUrl, long id) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                if (ticketShareInProgress || winShareInProgress) {
                    reportShare();
                }
            }

            @Override
            public void onCancel() {
                clearShareFlags();
            }

            @Override
            public void onError(FacebookException e) {
                LogHelper.printInfoMsg("Facebook share error " + e.getMessage());
                clearShareFlags();
            }
        });
        shareDialog.show(shareUrl);
    }

    /**
     * The shared id goes in as campaignId for a ticket or as winId for a win.
     */
    private void reportShare() {
        ShareTicketRequest request = new ShareTicketRequest();
        request.setToken(user.getToken());
        request.setUserId(user.getUserId());
        if (ticketShareInProgress) {
            request.setCampaignId(shareId);
        } else {
            request.setWinId(shareId);
        }
        KpiHelper.getmInstance().logFacebookShare(shareId);
        clearShareFlags();
        ServiceBuilder.getTicketService(raldenoApplication.getMetaDataRaldeno()).shareTicket(request, new retrofit.Callback<Object>() {
            @Override
            public void success(Object payload, Response response) {
                afterShare();
            }

            @Override
            public void failure(RetrofitError err) {
                // the item stays unshared, so the next share reports it again
            }
        });
    }

    private void clearShareFlags() {
        ticketShareInProgress = false;
        winShareInProgress = false;
    }

    protected void afterShare() {
        // empty, derived activities mark their item as shared
    }
}
