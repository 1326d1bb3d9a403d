package com.raldeno.android.enums;

/**
 * Size in which a profile image or profile view is drawn.
 */
public enum ProfileViewType {

    HEADER, SMALL, BIG
}
