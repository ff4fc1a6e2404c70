// Stand-in for the attribution tracker: it records the events it is asked to report.
package com.b;

import java.util.ArrayList;
import java.util.List;

public class h {
    private static final h INSTANCE = new h();
    public static final List<String> reported = new ArrayList<String>();
    private String userId = "";
    private int level;

    public static h a() {
        return INSTANCE;
    }

    /** Sets the user id the next events are reported for. */
    public void e(String id) {
        userId = id;
    }

    /** Sets the level the next event is reported with. */
    public void a(int levelId) {
        level = levelId;
    }

    /** Reports an event, recorded as "userId:event:level". */
    public void a(String eventName) {
        reported.add(userId + ":" + eventName + ":" + level);
    }
}
