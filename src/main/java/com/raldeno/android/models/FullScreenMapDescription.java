/*
 * Holds a footer selection together with an array of StoreModel entries.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.FooterSelected;

public class FullScreenMapDescription {

    private FooterSelected footerSelected;
    private StoreModel[] stores;

    public FooterSelected getFooterSelected() {
        return footerSelected;
    }

    public void setFooterSelected(FooterSelected footerSelected) {
        this.footerSelected = footerSelected;
    }

    public StoreModel[] getStores() {
        return stores;
    }

    /**
     * Stores the array reference as given, and getStores returns that same array, so a change made
     * through either holder is visible to both.
     */
    public void setStores(StoreModel[] stores) {
        this.stores = stores;
    }
}
