package com.raldeno.android.enums;

/**
 * Orientation of the scratch images; LANDSCAPE images are turned 90 degrees.
 */
public enum TicketOrientation {

    PORTRAIT, LANDSCAPE
}
