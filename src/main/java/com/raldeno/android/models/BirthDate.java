/*
 * Plain mutable holder of a birth date. Unset fields stay 0, and the setters take any int without
 * a range check, so an impossible date such as 31/2 passes through unchanged.
 */
package com.raldeno.android.models;

/**
 * Birth date of a user as day, month (1-12) and year.
 */
public class BirthDate {

    private int day;
    private int month;
    private int year;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
