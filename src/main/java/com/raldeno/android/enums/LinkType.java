package com.raldeno.android.enums;

/**
 * Purpose of a shared deep link, sent in the link data under "type".
 */
public enum LinkType {

    INVITE_LINK, UNLOCK_LINK, GIFT_LINK
}
