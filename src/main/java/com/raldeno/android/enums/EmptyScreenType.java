package com.raldeno.android.enums;

/**
 * Reason a channel shows its empty screen.
 */
public enum EmptyScreenType {

    EMPTY_CHANNEL, EMPTY_NEARBY, EMPTY_RALDENO, NO_INTERNET, NO_SERVER
}
