// Stand-in for the attribution tracker: it records the events it is asked to report.
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static final MobileAppTracker INSTANCE = new MobileAppTracker();
    public static final List<String> reported = new ArrayList<String>();
    private String userId = "";
    private int level;

    public static MobileAppTracker getInstance() {
        return INSTANCE;
    }

    /** Sets the user id the next events are reported for. */
    public void setUserId(String id) {
        userId = id;
    }

    /** Sets the level the next event is reported with. */
    public void setLevel(int levelId) {
        level = levelId;
    }

    /** Reports an event, recorded as "userId:event:level". */
    public void measureEvent(String eventName) {
        // This only appends to reported, unlike the MobileAppTracker SDK, which sends the event to
        // its tracking server.
        reported.add(userId + ":" + eventName + ":" + level);
    }
}
