/*
 * Bundles a list of KpiEvent objects with the id of the user they belong to.
 */
package com.raldeno.android.models.kpi;

import java.util.List;

public class KpiGroup {

    private Long userId;

    private List<KpiEvent> events;

    public KpiGroup(){}

    /**
     * The list is kept as passed, not copied, so later changes the caller makes to it show up
     * here.
     */
    public KpiGroup(final List<KpiEvent> events, final Long userId) {
        this.events = events;
        this.userId = userId;
    }

    public List<KpiEvent> getEvents() {
        return events;
    }

    public void setEvents(final List<KpiEvent> events) {
        this.events = events;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }
}
