// Stand-in for the analytics service: it records each tracked event with the player id it was sent for.
package com.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    public static final List<String> events = new ArrayList<String>();
    private String playerId = "";

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void setPlayerId(String id) {
        playerId = id;
    }

    /** Recorded as "playerId:event". */
    public void trackEvent(String event) {
        events.add(playerId + ":" + event);
    }
}
