package com.raldeno.android.enums;

/**
 * How a win is redeemed.
 */
public enum RedeemType {

    CODE, CODE_AN, EAN, IMAGE, LINK, PIN, SHIP, CASHBACK
}
