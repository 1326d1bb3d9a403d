package com.raldeno.android.models;

/**
 * Prize of a campaign, listed on the ticket details.
 */
public class Prize {

    private String title;
    private int quantity;
    private boolean main;
    private boolean won;

    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isWon() {
        return won;
    }
}
