/*
 * Ticket data read once from JSON, with final title, terms and count, plus one mutable enabled
 * flag; Serializable so it can travel inside UserInfo as an intent extra.
 */
package com.eltetec.offerwall.model.ticket;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's ticket offerwall: its title, terms and tickets held.
 */
public class TicketInfo implements Serializable {
    private final String title;
    private final String terms;
    private final int ticketCount;
    private boolean enabled;

    /**
     * Missing keys give empty strings and a count of 0; enabled is not read from the JSON and
     * starts false.
     */
    public TicketInfo(JSONObject json) {
        title = json.optString("title");
        terms = json.optString("terms");
        ticketCount = json.optInt("ticket_count");
    }

    public String getTitle() {
        return title;
    }

    public String getTerms() {
        return terms;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The only field that can change after construction.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
