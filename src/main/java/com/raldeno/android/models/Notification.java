/*
 * Notification data exposed through getters, with channelType as the only field that also has a
 * setter, so it can be assigned or replaced after the object is built. The raw message keeps its
 * $$key$$ placeholders and is not filled in here. messageSegments is never assigned in this class,
 * so it stays null unless filled in from outside.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.ChannelType;

import java.util.List;

/**
 * A notification of the user. The message may hold $$key$$ parts that the segments fill in.
 */
public class Notification {

    private String title;
    private String message;
    private long createdAt;
    private boolean isRead;
    private ChannelType channelType;
    private List<NotificationMessageSegment> messageSegments;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isRead() {
        return isRead;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public List<NotificationMessageSegment> getMessageSegments() {
        return messageSegments;
    }
}
