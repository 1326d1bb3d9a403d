package com.raldeno.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The identity of a channel's cards, by which a refreshed list is told from the one shown. */
public class TicketTest {

    private static Ticket ticket(Long advertId, long campaignId) {
        Ticket ticket = new Ticket();
        ticket.setAdvertId(advertId);
        ticket.setCampaignId(campaignId);
        return ticket;
    }

    @Test
    public void equalCardsHashAlikeAndEqualityHoldsBothWays() {
        // one advert under two campaigns is one card
        assertEquals(ticket(5L, 1), ticket(5L, 2));
        assertEquals(ticket(5L, 1).hashCode(), ticket(5L, 2).hashCode());
        // a campaign ticket is not an advert card of that campaign, whichever side asks
        assertFalse(ticket(null, 1).equals(ticket(5L, 1)));
        assertFalse(ticket(5L, 1).equals(ticket(null, 1)));
        assertEquals(ticket(null, 1), ticket(null, 1));
    }
}
