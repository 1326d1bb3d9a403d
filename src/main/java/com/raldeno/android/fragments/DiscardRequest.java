package com.raldeno.android.fragments;

import com.raldeno.android.models.BasicBodyRequest;

/**
 * Request body discarding the win an anonymous user reached.
 */
public class DiscardRequest extends BasicBodyRequest {

    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
