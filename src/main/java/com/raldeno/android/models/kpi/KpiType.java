/*
 * Enumerates the kinds of event that a KpiEvent can record.
 */
package com.raldeno.android.models.kpi;

public enum KpiType {

    APPLICATION_OPEN,

    CAMPAIGN_VIEW,
    CAMPAIGN_OPEN,
    TICKET_SCRATCH,

    SHARE_FACEBOOK,

    CLICK_TELEPHONE,
    CLICK_WEBSITE,
    CLICK_FACEBOOK,
    CLICK_EMAIL,
    CLICK_GOODIE_GIFT
}
