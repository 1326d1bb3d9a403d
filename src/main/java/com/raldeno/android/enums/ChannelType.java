package com.raldeno.android.enums;

/**
 * Channel a notification belongs to; it picks the notification's colour.
 */
public enum ChannelType {

    NOTIFICATIONS, RALDENO, GOODIES, GOODIES_FAILED, FAVOURITES, NUTS
}
