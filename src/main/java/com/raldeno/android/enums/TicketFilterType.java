package com.raldeno.android.enums;

/**
 * Filters of the ticket and wins channels, sent to the server by name.
 */
public enum TicketFilterType {

    DEFAULT, START_DATE, NEARBY, ONLINE, RUNNING, ENDING, REDEEMED, EXPIRED, PENDING
}
