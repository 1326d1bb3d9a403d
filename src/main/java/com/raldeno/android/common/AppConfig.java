package com.raldeno.android.common;

/**
 * Which offer walls this build offers: Fyber, and Trialpay (switched by hasTapjoy).
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean hasFyber() {
        return true;
    }

    public boolean hasTapjoy() {
        return true;
    }
}
