package com.raldeno.android.enums;

/**
 * State of a ticket for the current user.
 */
public enum TicketType {

    STANDARD, SOCIAL, LOCKED_FYBER, LOCKED_INVITE, LOCKED_TIMER, UNLOCKED_FYBER, UNLOCKED_INVITE, SCRATCHED_OUT,
    NOT_ENOUGH_NUTS
}
