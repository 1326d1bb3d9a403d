/*
 * Pairs two nullable Integer amounts, redeemNutsAward and nutsAwarded. The fields are
 * package-private, so classes in this package can read them without the getters.
 */
package com.raldeno.android.models;

public class NutsAwarded {

    Integer redeemNutsAward;
    Integer nutsAwarded;

    public Integer getRedeemNutsAward() {
        return redeemNutsAward;
    }

    public void setRedeemNutsAward(Integer redeemNutsAward) {
        this.redeemNutsAward = redeemNutsAward;
    }

    public Integer getNutsAwarded() {
        return nutsAwarded;
    }

    public void setNutsAwarded(Integer nutsAwarded) {
        this.nutsAwarded = nutsAwarded;
    }
}
