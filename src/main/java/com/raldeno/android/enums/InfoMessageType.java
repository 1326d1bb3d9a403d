package com.raldeno.android.enums;

/**
 * Kind of info message; InfoFragment picks the confirm button's action by this.
 */
public enum InfoMessageType {

    OK, CONFIRM, ANB, PASS_REST_OK
}
