package com.raldeno.android.enums;

/**
 * Kinds of animated reward popup; AnimatedPopupFragment picks its texts and icon by this.
 */
public enum AnimatedPopupType {

    GOODY_WON, CODE, LOSE, NUTS_LOST, NUTS_WON, PROFILE_UPDATE, REDEEM_REWARD, NUSS_ACTION, DAILY, FACEBOOK
}
