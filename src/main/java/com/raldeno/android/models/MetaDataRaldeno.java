package com.raldeno.android.models;

import com.raldeno.android.BuildConfig;

import java.util.Locale;

/**
 * App, API and OS versions and the device language, sent as JSON in the metadata header.
 */
public class MetaDataRaldeno {

    private String appVersion;
    private String apiVersion;
    private String osVersion;
    private String language;

    public MetaDataRaldeno() {
        appVersion = BuildConfig.VERSION_NAME;
        apiVersion = BuildConfig.API_VERSION;
        osVersion = android.os.Build.VERSION.RELEASE;
        language = Locale.getDefault().getLanguage().toUpperCase();
    }
}
