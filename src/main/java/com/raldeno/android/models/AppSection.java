/*
 * Enum of four app sections, used by NotificationMessageSegment.appSection.
 */
package com.raldeno.android.models;

public enum AppSection {

    GOODY_SELECTED, RUBLY_SELECTED, USER_PROFILE, FAVOURITE_SELECTED
}
