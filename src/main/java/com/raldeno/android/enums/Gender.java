package com.raldeno.android.enums;

/**
 * Gender of a user profile.
 */
public enum Gender {

    MALE, FEMALE
}
