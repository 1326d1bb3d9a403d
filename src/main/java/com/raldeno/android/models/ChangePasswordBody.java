/*
 * Adds the current and the new password to the inherited token. The class has setters only, so
 * nothing in it reads the values back.
 */
package com.raldeno.android.models;

/**
 * Request body of a password change.
 */
public class ChangePasswordBody extends BasicBodyRequest {

    private String currentPassword;
    private String newPassword;

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
