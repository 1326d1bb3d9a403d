package com.raldeno.android.models;

/**
 * Request body carrying a nuts code the user typed.
 */
public class CodeRequest extends BasicBodyRequest {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
