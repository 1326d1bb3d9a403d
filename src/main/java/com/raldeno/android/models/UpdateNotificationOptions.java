/*
 * Request body extending BasicBodyRequest that carries one UserProfileNotification object, held by
 * reference and null until set.
 */
package com.raldeno.android.models;

public class UpdateNotificationOptions extends BasicBodyRequest {
    private UserProfileNotification notifications;

    public UserProfileNotification getNotifications() {
        return notifications;
    }

    public void setNotifications(UserProfileNotification notifications) {
        this.notifications = notifications;
    }
}
