package com.raldeno.android.enums;

/**
 * What an entered code gives; the value of AWARD_NUTS is the number of nuts.
 */
public enum UserCodeType {

    AWARD_NUTS
}
