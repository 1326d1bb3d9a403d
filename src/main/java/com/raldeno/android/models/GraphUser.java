/*
 * Mutable carrier of Facebook profile fields, all stored as strings exactly as received. Nothing
 * here parses the birthday or checks the gender value. Any field can be null, and hasGender lets a
 * caller test the gender before mapping it.
 */
package com.raldeno.android.models;

/**
 * The Facebook "me" data of a signed-in user. Birthday is "MM/dd/yyyy", gender "male" or "female".
 */
public class GraphUser {

    private String id;
    private String firstName;
    private String lastName;
    private String gender;
    private String birthday;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * This is only a null check, so an empty or unexpected string still counts as present.
     */
    public boolean hasGender() {
        return gender != null;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
