/*
 * Mutable model for one row of the filter list, with a getter and a setter for every field. text
 * and ticketFilterType start null, hexColor starts at 0 and selected starts false. A row built
 * without calling setTicketFilterType therefore carries no filter, and nothing here stops two rows
 * from both being selected.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.TicketFilterType;

/**
 * One entry of the filter list: its text, colour, selection and the filter it applies.
 */
public class FilterValue {

    private String text;
    private int hexColor;
    private boolean selected;
    private TicketFilterType ticketFilterType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getHexColor() {
        return hexColor;
    }

    public void setHexColor(int hexColor) {
        this.hexColor = hexColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TicketFilterType getTicketFilterType() {
        return ticketFilterType;
    }

    public void setTicketFilterType(TicketFilterType ticketFilterType) {
        this.ticketFilterType = ticketFilterType;
    }
}
