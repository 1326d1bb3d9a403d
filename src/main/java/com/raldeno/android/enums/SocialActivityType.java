package com.raldeno.android.enums;

/**
 * Action a social ticket asks for.
 */
public enum SocialActivityType {

    INVITE, APP_DOWNLOAD, APP_DOWNLOAD_360DIALOG, LINK, LIKE, RATE, AD_NETWORK, TRIALPAY
}
