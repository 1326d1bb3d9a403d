/*
 * Represents one analytics event: a KpiType, an optional reference id, an optional position and
 * duration, and a UTC timestamp fixed when the object is built. KpiGroup collects these events
 * together with a user id.
 */
package com.raldeno.android.models.kpi;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Possible Events:
 * - APPLICATION_OPEN
 * - CAMPAIGN_VIEW
 * - CAMPAIGN_OPEN
 * - TICKET_SCRATCH
 *
 * - SHARE_FACEBOOK
 * - CLICK_TELEPHONE
 * - CLICK_WEBSITE
 * - CLICK_FACEBOOK
 * - CLICK_EMAIL
 * - CLICK_GOODIE_GIFT
 *
 */
public class KpiEvent {

    private KpiType eventType;
    private Long referenceId;
    private Double latitude;
    private Double longitude;
    private Long duration;
    private String timestamp;

    /**
     * The second argument becomes the reference id; the one-argument constructor leaves it null
     * until setReferenceId is called.
     */
    public KpiEvent(final KpiType type, final Long campaignId) {
        this.eventType = type;
        this.referenceId = campaignId;
        addTimeStamp();
    }

    public KpiEvent(final KpiType type) {
        this.eventType = type;
        addTimeStamp();
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public void setDuration(final Long duration) {
        this.duration = duration;
    }

    public void setReferenceId(final Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public KpiType getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        // Shows only the type, the reference id and the timestamp; position and duration are left
        // out, and a missing reference id prints as null.
        return "{" + eventType + " " + referenceId + " " + timestamp + " }";
    }

    /**
     * Formats the current instant in UTC with milliseconds, so the literal trailing Z matches the
     * zone used. For example, 14:05:09.123 UTC prints as ...T14:05:09.123Z. The field has no
     * getter or setter, so its value cannot change after construction.
     */
    private void addTimeStamp() {
        final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timestamp = dateTimeFormatter.print(DateTime.now(DateTimeZone.UTC));
    }

}
