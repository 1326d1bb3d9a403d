/*
 * Request body that adds a nullable Long advertId to the fields inherited from BasicBodyRequest.
 */
package com.raldeno.android.models;

public class SocialAction extends BasicBodyRequest {

    Long advertId;

    public Long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(Long advertId) {
        this.advertId = advertId;
    }
}
