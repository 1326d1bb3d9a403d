package com.raldeno.android.models;

import com.raldeno.android.enums.UserCodeType;

/**
 * Answer to an entered code; for AWARD_NUTS the value is the number of nuts.
 */
public class UserCodeResponse {

    private UserCodeType codeType;
    private String value;

    public UserCodeType getCodeType() {
        return codeType;
    }

    public String getValue() {
        return value;
    }
}
