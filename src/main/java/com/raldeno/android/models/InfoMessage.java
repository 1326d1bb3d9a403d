/*
 * Mutable holder of what InfoFragment shows: a title, an HTML message and an InfoMessageType.
 * Every field starts null and has a plain getter and setter, and nothing checks that all three are
 * set before the object is handed on.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.InfoMessageType;

/**
 * Title, HTML message and type of a message shown by InfoFragment.
 */
public class InfoMessage {

    private String title;
    private String message;
    private InfoMessageType infoMessageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InfoMessageType getInfoMessageType() {
        return infoMessageType;
    }

    public void setInfoMessageType(InfoMessageType infoMessageType) {
        this.infoMessageType = infoMessageType;
    }
}
