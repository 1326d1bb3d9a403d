package com.raldeno.android.enums;

/**
 * Start modes of BlurredActivity, passed as the int extra "key_mode_start_blure". Each mode has
 * its own code.
 */
public enum LoginSignupFlow {

    VERIFY_START_MODE(0), VERIFY_NEW_MAIL_MODE(1), LOGIN_START_MODE(2), ANB_START_MODE(3), FAQ_START_MODE(4),
    NUSS_PLUS_LOCKED_MODE(5), ANONYIMUS_NUTS_OVERLAY_MODE(6), CASHBACK_START_MODE(7), WIN_CLAIM_MODE(8);

    private final int loginSignupMode;

    LoginSignupFlow(int loginSignupMode) {
        this.loginSignupMode = loginSignupMode;
    }

    public int getLoginSignupMode() {
        return loginSignupMode;
    }
}
