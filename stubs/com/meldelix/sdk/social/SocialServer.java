// Stand-in for the social and leaderboard server: in-memory friends and per-level scores.
package com.meldelix.sdk.social;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-level static score lists keep each name's highest score; getScores returns a sorted copy,
 * highest first, and reset empties friends and scores.
 */
public class SocialServer {
    public static final List<String> friends = new ArrayList<String>();
    private static final Map<Integer, List<Score>> scores = new HashMap<Integer, List<Score>>();

    public static class Score {
        public final String name;
        public final int score;

        Score(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    /** Keeps each player's best score on the level. */
    public static void postScore(int levelId, String name, int score) {
        if (!scores.containsKey(levelId)) scores.put(levelId, new ArrayList<Score>());
        List<Score> level = scores.get(levelId);
        for (Score best : level) {
            if (best.name.equals(name)) {
                if (best.score >= score) return;
                level.remove(best);
                break;
            }
        }
        level.add(new Score(name, score));
    }

    /** The level's scores, highest first. */
    public static List<Score> getScores(int levelId) {
        List<Score> list = new ArrayList<Score>(scores.containsKey(levelId) ? scores.get(levelId) : Collections.<Score>emptyList());
        Collections.sort(list, (a, b) -> b.score - a.score);
        return list;
    }

    public static void reset() {
        friends.clear();
        scores.clear();
    }
}
