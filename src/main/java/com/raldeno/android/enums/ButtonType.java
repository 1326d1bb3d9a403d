package com.raldeno.android.enums;

/**
 * Which inactive background a ViewCompanyButton gets when disabled.
 */
public enum ButtonType {

    COMPANY_BTN, SELECTED_BTN
}
