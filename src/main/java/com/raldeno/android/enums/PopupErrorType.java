/*
 * Ten error kinds as bare constants, each carrying no code or text of its own.
 */
package com.raldeno.android.enums;

/**
 * Error popups built by PopupDescriptionFactory.getErrorPopupDescription.
 */
public enum PopupErrorType {

    /**
     * Reordering these changes each constant's ordinal but not its name.
     */
    ERROR_TYPE_DATA_NOT_CORRECT, ERROR_TYPE_NO_CASH, ERROR_TYPE_NO_TICKET_LEFT, ERROR_TYPE_LINK_NOT_AVAIL,
    ERROR_TYPE_IN_REVIEW, ERROR_TYPE_MAIL, ERROR_TYPE_CASH_NOT_ENOUGH, ERROR_TYPE_SCRATCHED_OUT,
    ERROR_TYPE_NUTS_PLUS, ERROR_TYPE_NUSS_PLUS_WRONG_CODE
}
