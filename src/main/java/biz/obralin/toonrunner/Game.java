/*
 * Groups static text helpers: task progress labels, string lookup by resource name with {name}
 * placeholders, and a shindig countdown read from native code. All text goes through
 * AlravanLocalization.Translate, which needs ToonApplication's context to be set first.
 */
package biz.obralin.toonrunner;

import android.content.Context;

/**
 * Game text: level task labels, localization and the shindig's time remaining.
 */
public class Game {

    public static class LevelTaskHelper {
        /** "3/10". */
        public static String formatProgress(int done, int goal) {
            return done + "/" + goal;
        }

        /** The count reached at this position of the count-up, at most done: 10 of 20 at 0.5 gives "5/20". */
        public static String formatPartialProgress(int done, int goal, float position) {
            // The float product is truncated toward zero, and positions above 1 are clamped so the
            // count never exceeds done: 7 at 0.5 gives 3.
            return formatProgress((int) (done * Math.min(position, 1f)), goal);
        }

        /** The label of a task done once, which has no counter. */
        public static String formatSingleTask(String taskType) {
            return getTaskDescription(taskType, true);
        }

        /** The task's text: its short name, or the full description. */
        public static String getTaskDescription(String taskType, boolean shortName) {
            // Short names use the key task_<type>, and full ones use task_desc_<type>.
            return AlravanLocalization.Translate((shortName ? "task_" : "task_desc_") + taskType);
        }
    }

    public static class AlravanLocalization {
        /** The string resource named by the key; the key itself when there is none. */
        public static String Translate(String key) {
            Context context = ToonApplication.getAppContext();
            // getIdentifier returns 0 when no string resource has that name, and that 0 is what
            // sends the key back unchanged.
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return id == 0 ? key : context.getString(id);
        }

        /** The text for the key, with {name} filled by the value. */
        public static String Translate(String key, String name, Object value) {
            // Every occurrence of the placeholder is replaced; a text without it is returned as it
            // is.
            return Translate(key).replace("{" + name + "}", String.valueOf(value));
        }
    }

    public static class ShindigTracker {
        /** The time left in the active shindig: "2d 3h", or "3h 10m" on its last day. */
        public static String getShindigExpiresDateStr() {
            // A negative remaining time is clamped to 0, which shows as "0h 0m".
            long seconds = Math.max(0, ToonInGameJNI.getShindigSecondsRemaining());
            // For 97,800 seconds: days 1, hours 11,400 / 3600 = 3, minutes 600 / 60 = 10; because
            // a day is left, the result is "1d 3h".
            long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
            String time = days > 0 ? days + "d " + hours + "h" : hours + "h " + minutes + "m";
            return AlravanLocalization.Translate("shindig_ends_in", "time", time);
        }
    }
}
