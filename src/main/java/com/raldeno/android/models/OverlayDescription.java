/*
 * Describes an overlay by its OverlayType and an int top margin, which is 0 unless set. This class
 * does not fix a unit for the margin.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.OverlayType;

public class OverlayDescription {

    private OverlayType overlayType;
    private int topMargin;

    public OverlayType getOverlayType() {
        return overlayType;
    }

    public void setOverlayType(OverlayType overlayType) {
        this.overlayType = overlayType;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
}
