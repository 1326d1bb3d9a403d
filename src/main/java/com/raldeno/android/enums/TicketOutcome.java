package com.raldeno.android.enums;

/**
 * Result of a scratch; anything other than LOSE is a win.
 */
public enum TicketOutcome {

    WIN, LOSE
}
