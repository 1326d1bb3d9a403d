package com.raldeno.android.enums;

/**
 * Redeem state of a win.
 */
public enum WinStatus {

    OPEN, PENDING, REDEEMED, EXPIRED
}
