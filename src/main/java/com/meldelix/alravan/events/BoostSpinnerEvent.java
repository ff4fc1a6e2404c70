/*
 * Event carrying one BoostSpinnerEventType, whose only value is PopupRunButton.
 */
package com.meldelix.alravan.events;

public class BoostSpinnerEvent {
    public final BoostSpinnerEventType EventType;

    public BoostSpinnerEvent(BoostSpinnerEventType eventType) {
        EventType = eventType;
    }

    public enum BoostSpinnerEventType {
        PopupRunButton
    }
}
