package com.meldelix.alravan.events;

public enum BoostSpinnerEvent$BoostSpinnerEventType {
    PopupRunButton
}
