/*
 * Extends SocialTicket with status flags, images, two enum types, display strings, an optional
 * cashback amount, a nut reward and a winId. Identity rests on winId alone: equals and hashCode
 * both read only that field, so two Win objects with the same winId count as one in sets and maps
 * whatever their other fields hold. All other members are plain accessors.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.TicketType;

public class Win extends SocialTicket {
    private boolean isFavourite;
    private boolean isExpiringSoon;
    private boolean isExpired;
    private Image companyImage;
    private TicketType ticketType;
    private RedeemType redeemType;
    private String redeemTime;
    private String distance;
    private boolean isRedeemed;
    private Image productImage;
    private String productTitle;
    /**
     * Boxed Double, so it can be null; unboxing it in that case throws NullPointerException.
     */
    private Double cashbackAmount;
    private boolean isTicketMinimized;
    private long winId;
    private int redeemNutsAward;

    public int getRedeemNutsAward() {
        return redeemNutsAward;
    }

    public void setRedeemNutsAward(int redeemNutsAward) {
        this.redeemNutsAward = redeemNutsAward;
    }

    @Override
    public boolean equals(Object obj) {
        // True for the same reference, or for any non-null Win, including a subclass instance,
        // whose winId matches; inherited SocialTicket fields are ignored.
        return (obj == this) || ((obj != null) && (obj instanceof Win) && (winId == ((Win) obj).winId));
    }

    @Override
    public int hashCode() {
        int res = 17;
        // Folds the 64-bit winId into 32 bits by XORing its high half into its low half (the shift
        // binds before ^). For winId 5 this gives 31*17 + 5 = 532; for winId -1 the halves cancel
        // to 0, giving 527. Objects that are equal therefore share a hash.
        res = 31 * res + (int) (winId ^ winId >>> 32);
        return res;
    }

    public Double getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(Double cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isExpiringSoon() {
        return isExpiringSoon;
    }

    public void setExpiringSoon(boolean isExpiringSoon) {
        this.isExpiringSoon = isExpiringSoon;
    }

    public Image getCompanyImage() {
        return companyImage;
    }

    public void setCompanyImage(Image companyImage) {
        this.companyImage = companyImage;
    }

    public boolean isTicketMinimized() {
        return isTicketMinimized;
    }

    public void setTicketMinimized(boolean isTicketMinimized) {
        this.isTicketMinimized = isTicketMinimized;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    public String getRedeemTime() {
        return redeemTime;
    }

    public void setRedeemTime(String redeemTime) {
        this.redeemTime = redeemTime;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }

    public void setRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    public Image getProductImage() {
        return productImage;
    }

    public void setProductImage(Image productImage) {
        this.productImage = productImage;
    }

    public long getWinId() {
        return winId;
    }

    /**
     * Changing winId alters both equality and hash, so do not call this while the object is in a
     * HashSet or is a HashMap key, or it will no longer be found there.
     */
    public void setWinId(long winId) {
        this.winId = winId;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public RedeemType getRedeemType() {
        return redeemType;
    }

    public void setRedeemType(RedeemType redeemType) {
        this.redeemType = redeemType;
    }

}
