/*
 * Holds two int amounts, dailyNutsGivenAmount and nutsCount, which read 0 when never set. Unlike
 * the Integer fields in NutsAwarded, these are primitives and cannot be null.
 */
package com.raldeno.android.models;

public class NutsCount {

    private int dailyNutsGivenAmount;
    private int nutsCount;

    public int getDailyNutsGivenAmount() {
        return dailyNutsGivenAmount;
    }

    public void setDailyNutsGivenAmount(int dailyNutsGivenAmount) {
        this.dailyNutsGivenAmount = dailyNutsGivenAmount;
    }

    public int getNutsCount() {
        return nutsCount;
    }

    public void setNutsCount(int nutsCount) {
        this.nutsCount = nutsCount;
    }

}
