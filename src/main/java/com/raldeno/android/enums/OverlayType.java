package com.raldeno.android.enums;

/**
 * Tutorial overlay shown over the main and win screens.
 */
public enum OverlayType {

    FILTER, NUTS, FAVORITE
}
