/*
 * Carries extra popup input: a PopupType, a pin, an email and a ShipRedeemRequest, each null until
 * set. The fields are protected, so subclasses and classes in this package can access them
 * directly.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.PopupType;

public class PopupExtraInfo {

    protected PopupType popupType;
    /**
     * Kept as a String, so leading zeros in a pin are preserved.
     */
    protected String pin;
    protected String email;
    protected ShipRedeemRequest shipRedeemRequest;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ShipRedeemRequest getShipRedeemRequest() {
        return shipRedeemRequest;
    }

    public void setShipRedeemRequest(ShipRedeemRequest shipRedeemRequest) {
        this.shipRedeemRequest = shipRedeemRequest;
    }

    public PopupType getPopupType() {
        return popupType;
    }

    public void setPopupType(PopupType popupType) {
        this.popupType = popupType;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
