package com.raldeno.android.enums;

/**
 * Footer tabs of the main screen with the pager page each one shows (MainScreenAdapter's order).
 * BLACK is only a header colour of the settings screens and has no page.
 */
public enum FooterSelected {

    RALDENO(0), WINS(1), FAVORITE(2), WINNERS(3), NUT_PLUS(4), NOTIFICATIONS(5), BLACK(-1);

    private final int pagerPage;

    FooterSelected(int pagerPage) {
        this.pagerPage = pagerPage;
    }

    public int getPagerPage() {
        return pagerPage;
    }

    /**
     * A footer click jumps straight to its page, so no page in between is scrolled past and
     * refreshed.
     */
    public boolean isAnimatePage() {
        return false;
    }
}
