package com.meldelix.alravan.events;

public class BoostSpinnerEvent {
    public final BoostSpinnerEvent$BoostSpinnerEventType EventType;

    public BoostSpinnerEvent(BoostSpinnerEvent$BoostSpinnerEventType eventType) {
        EventType = eventType;
    }
}
