/*
 * Holds a nullable Integer count and a terms-updated flag that reads false when never set.
 */
package com.raldeno.android.models;

public class NotificationCount {

    private Integer count;
    private boolean termsUpdated;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public boolean isTermsUpdated() {
        return termsUpdated;
    }

    public void setTermsUpdated(boolean termsUpdated) {
        this.termsUpdated = termsUpdated;
    }
}
