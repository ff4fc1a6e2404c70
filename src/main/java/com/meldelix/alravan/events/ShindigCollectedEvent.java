/*
 * Event with one string field, set at construction and never changed.
 */
package com.meldelix.alravan.events;

public class ShindigCollectedEvent {
    /** The collected costume item, empty when the reward was no costume. */
    public final String costumeId;

    public ShindigCollectedEvent(String costumeId) {
        this.costumeId = costumeId;
    }
}
