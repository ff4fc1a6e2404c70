/*
 * Rebuilds the layout with one text row per SocialServer score for a level, numbered from 1. It
 * then sends a local LevelLeaderboardDataLoaded broadcast so listeners know the rows exist.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bunny.ui.MyGamePlayActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.sdk.social.SocialServer;

import java.text.NumberFormat;

/**
 * The level's leaderboard on the results screen.
 */
public class LeaderboardLayout extends LinearLayout {
    public LeaderboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the level's scores, highest first, and tells listeners they are loaded. */
    public void load(MyGamePlayActivity activity, int levelId, String source) {
        // Clearing first keeps repeated loads from stacking old rows.
        removeAllViews();
        int rank = 1;
        for (SocialServer.Score score : SocialServer.getScores(levelId)) {
            TextView row = new TextView(activity);
            // rank++ is read before it increments, so rows read like "1. name  12,345", with the
            // score grouped for the default locale.
            row.setText(rank++ + ". " + score.name + "  " + NumberFormat.getNumberInstance().format(score.score));
            row.setTextColor(getResources().getColor(R.color.text_dark));
            addView(row);
        }
        // The broadcast goes out even when no score rows were added.
        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).sendBroadcast(new Intent("LevelLeaderboardDataLoaded"));
    }
}
