/*
 * String constants for Adjust event tracking; each is a six-character token naming one tracked
 * event.
 */
package com.raldeno.android.common;

/**
 * Event tokens of the tracked Adjust events.
 */
public class AdjustTokens {

    /**
     * These are compile-time constants, so every class that uses them copies the value into its
     * own code and must be recompiled after a change.
     */
    public static final String ACTIVE_USER = "actusr";
    public static final String CLICK_ON_CANCEL_MAKE_GIFT = "gftcnl";
    public static final String CLICK_ON_CHANNEL_TICKET = "chntkt";
    public static final String CLICK_ON_INVITE_TOKEN = "invclk";
    public static final String CLICK_ON_LIKE_TOKEN = "likclk";
    public static final String CLICK_ON_MAKE_GIFT = "gftclk";
    /**
     * Activating and deactivating have separate tokens rather than one event with a flag.
     */
    public static final String EMAIL_ACTIVATED = "emlon1";
    public static final String EMAIL_DEACTIVATED = "emlof1";
    public static final String FILLED_IN_NUTS_CODE = "nutcod";
    public static final String FRIEND_SIGNUP = "frdsgn";
    public static final String LOSE_BUY_POPUP_CANCEL_CLICK = "lbpcnl";
    public static final String LOSE_BUY_POPUP_LINK_CLICK = "lbplnk";
    public static final String PUSH_ACTIVATED = "pshon1";
    public static final String PUSH_DEACTIVATED = "pshof1";
    public static final String SCRATCH = "scrtch";
    public static final String SCRATCH_TOTAL = "scrtot";
    public static final String USER_SIGNUP = "usrsgn";
}
