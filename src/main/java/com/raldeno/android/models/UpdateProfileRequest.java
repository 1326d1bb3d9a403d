/*
 * Write-only body for a profile update: the inherited token plus profile fields, each with its own
 * setter. Every field is an object type, so a field whose setter is never called stays null.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.Gender;

/**
 * Request body of a profile update; fields left null are not sent.
 */
public class UpdateProfileRequest extends BasicBodyRequest {

    /**
     * BirthDate is stored by reference, not copied, so later changes to the caller's BirthDate
     * object show up in this body.
     */
    private BirthDate birthDate;
    private Gender gender;
    private String firstName;
    private String lastName;
    private String facebookId;
    private String nickname;
    private String city;
    private String email;

    public void setBirthDate(BirthDate birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
