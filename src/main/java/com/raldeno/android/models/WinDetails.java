/*
 * Holds the details of one win as plain fields, each with a getter and a setter, on top of
 * whatever CompanyDescription holds. No method computes or checks anything, so each value is
 * exactly what was last set, or the Java default if nothing was. PopupDescriptionFactory reads the
 * code, code image, millisToRedeem, short redeem info, short headline and userInfo to build the
 * redeem popups. Array and object fields are stored and returned by reference, so a caller that
 * changes an array it passed in or got back also changes this object.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.WinStatus;

/**
 * Detailed information about a win in the nut system
 *
 */
public class WinDetails extends CompanyDescription {

    private String redeemInfo;
    /**
     * Both of these are raw int arrays with no check of length or content, and nothing in this
     * class turns them into a time value.
     */
    private int[] redeemUntil;
    private int[] redeemedAt;
    /**
     * Stored as given; the class does no arithmetic with it, so any comparison with millisToRedeem
     * or the device clock is left to callers.
     */
    private long currentServerTime;
    /**
     * May be null or empty; the getter passes on whatever was set and never substitutes an empty
     * array.
     */
    private StoreModel[] stores;
    private String productTitle;
    private String productDescription;
    private Image[] productImages;
    /**
     * Paired with onlineShopUrlOpenExternal below; the flag only records a choice, and the class
     * never opens the URL itself.
     */
    private String onlineShopUrl;
    private boolean onlineShopUrlOpenExternal;
    /**
     * Shown as bold body text in the REDEEM_ONLINE, REDEEM_BARCODE, REDEEM_IMAGE and REDEEM_AN
     * popups built by PopupDescriptionFactory.
     */
    private String code;
    private String productLegal;
    private String shareUrl;
    private String redeemLink;
    /**
     * Used as the image of the REDEEM_BARCODE, REDEEM_IMAGE and REDEEM_CONFIRM popups.
     */
    private Image codeImage;
    /**
     * Primitive int fields such as this one are 0, and primitive booleans are false, until a
     * setter runs, so a 0 award cannot be told apart from one that was never set.
     */
    private int shareNutsAward;
    private boolean isShared;
    /**
     * Passed whole to the SHIPPING popup by PopupDescriptionFactory.
     */
    private WinRedeemShip userInfo;
    private String redeemInfoHeadline;
    /**
     * Becomes the body title of the REDEEM_CONFIRM popup.
     */
    private String redeemInfoShortHeadline;
    private WinStatus status;
    /**
     * Copied into the REDEEM_BARCODE, REDEEM_IMAGE and REDEEM_CONFIRM popups; it is a long, while
     * redeemTotalTime below is an int, and the class ties neither to a unit.
     */
    private long millisToRedeem;
    /**
     * When non-null, it replaces the default code-copied text of the REDEEM_ONLINE popup.
     */
    private String redeemInfoShort;
    private int redeemNutsAward;
    private Image shareImage;
    private int redeemTotalTime;
    private boolean redeemLinkOpenExternal;
    /**
     * Kept apart from status; setting one never updates the other.
     */
    private boolean isRedeemable;

    public WinDetails() {
    }

    public boolean isOnlineShopUrlOpenExternal() {
        return onlineShopUrlOpenExternal;
    }

    public void setOnlineShopUrlOpenExternal(boolean onlineShopUrlOpenExternal) {
        this.onlineShopUrlOpenExternal = onlineShopUrlOpenExternal;
    }

    public boolean isRedeemLinkOpenExternal() {
        return redeemLinkOpenExternal;
    }

    public void setRedeemLinkOpenExternal(boolean redeemLinkOpenExternal) {
        this.redeemLinkOpenExternal = redeemLinkOpenExternal;
    }
    
    public WinStatus getStatus() {
        return status;
    }

    public void setStatus(WinStatus status) {
        this.status = status;
    }

    public String getRedeemInfoShort() {
        return redeemInfoShort;
    }

    public void setRedeemInfoShort(String redeemInfoShort) {
        this.redeemInfoShort = redeemInfoShort;
    }

    public String getRedeemInfoShortHeadline() {
        return redeemInfoShortHeadline;
    }

    public void setRedeemInfoShortHeadline(String redeemInfoShortHeadline) {
        this.redeemInfoShortHeadline = redeemInfoShortHeadline;
    }

    public int getRedeemNutsAward() {
        return redeemNutsAward;
    }

    public void setRedeemNutsAward(int redeemNutsAward) {
        this.redeemNutsAward = redeemNutsAward;
    }

    public int[] getRedeemedAt() {
        return redeemedAt;
    }

    public void setRedeemedAt(int[] redeemedAt) {
        this.redeemedAt = redeemedAt;
    }

    public StoreModel[] getStores() {
        return stores;
    }

    public void setStores(StoreModel[] stores) {
        this.stores = stores;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public Image[] getProductImages() {
        return productImages;
    }

    public void setProductImages(Image[] productImages) {
        this.productImages = productImages;
    }

    public String getOnlineShopUrl() {
        return onlineShopUrl;
    }

    public void setOnlineShopUrl(String onlineShopUrl) {
        this.onlineShopUrl = onlineShopUrl;
    }

    public long getCurrentServerTime() {
        return currentServerTime;
    }

    public void setCurrentServerTime(long currentServerTime) {
        this.currentServerTime = currentServerTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRedeemInfo() {
        return redeemInfo;
    }

    public void setRedeemInfo(String redeemInfo) {
        this.redeemInfo = redeemInfo;
    }

    public Image getCodeImage() {
        return codeImage;
    }

    public void setCodeImage(Image codeImage) {
        this.codeImage = codeImage;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    /**
     * The boolean field isShared is exposed as the property shared through isShared and setShared.
     */
    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public int getShareNutsAward() {
        return shareNutsAward;
    }

    public void setShareNutsAward(int shareNutsAward) {
        this.shareNutsAward = shareNutsAward;
    }

    public int[] getRedeemUntil() {
        return redeemUntil;
    }

    public void setRedeemUntil(int[] redeemUntil) {
        this.redeemUntil = redeemUntil;
    }

    public WinRedeemShip getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(WinRedeemShip userInfo) {
        this.userInfo = userInfo;
    }

    public Image getShareImage() {
        return shareImage;
    }

    public void setShareImage(Image shareImage) {
        this.shareImage = shareImage;
    }

    public String getProductLegal() {
        return productLegal;
    }

    public void setProductLegal(String productLegal) {
        this.productLegal = productLegal;
    }

    public String getRedeemInfoHeadline() {
        return redeemInfoHeadline;
    }

    public void setRedeemInfoHeadline(String redeemInfoHeadline) {
        this.redeemInfoHeadline = redeemInfoHeadline;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getMillisToRedeem() {
        return millisToRedeem;
    }

    public void setMillisToRedeem(long millisToRedeem) {
        this.millisToRedeem = millisToRedeem;
    }

    public int getRedeemTotalTime() {
        return redeemTotalTime;
    }

    public void setRedeemTotalTime(int redeemTotalTime) {
        this.redeemTotalTime = redeemTotalTime;
    }

    public String getRedeemLink() {
        return redeemLink;
    }

    public void setRedeemLink(String redeemLink) {
        this.redeemLink = redeemLink;
    }

    public boolean isRedeemable() {
        return isRedeemable;
    }

    public void setRedeemable(boolean redeemable) {
        isRedeemable = redeemable;
    }

}
