/*
 * Request body that adds a gift token and a user id to the fields inherited from BasicBodyRequest.
 */
package com.raldeno.android.models;

public class ClaimBodyRequest extends BasicBodyRequest {

    private String giftToken;
    /**
     * Primitive long, so a user id that was never set reads as 0.
     */
    private long userId;

    public String getGiftToken() {
        return giftToken;
    }

    public void setGiftToken(String giftToken) {
        this.giftToken = giftToken;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
