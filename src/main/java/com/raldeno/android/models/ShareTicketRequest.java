package com.raldeno.android.models;

/**
 * Request body reporting a Facebook share: campaignId for a ticket, winId for a win, the other null.
 */
public class ShareTicketRequest extends BasicBodyRequest {

    private long userId;
    private Long campaignId;
    private Long winId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public void setWinId(Long winId) {
        this.winId = winId;
    }
}
