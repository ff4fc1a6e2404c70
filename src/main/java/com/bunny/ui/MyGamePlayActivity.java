/*
 * Hosts the engine's view in mFrame. When onRunEnded reports a finished run, it fills
 * GameResultsLayout with one objective row per level task and sets the results up. The engine and
 * the results layout call the public methods here to show or hide the results, retry, quit, pause
 * and fade views. While the results are visible, a main-thread Handler runs mResultsTicker about
 * every 33 ms; the ticker ticks the results and reposts itself until showGameResultsScreen or
 * onDestroy removes it. onCreate installs a RabbitSDK as the ad handler and onDestroy releases it.
 */
package com.bunny.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.GameResultsLayout;
import biz.obralin.toonrunner.ObjectiveViewAdapter;
import biz.obralin.toonrunner.ObjectiveViewData;
import biz.obralin.toonrunner.Popup;
import biz.obralin.toonrunner.ShindigProgressPopup;
import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.alravan.engine.RabbitSDK;
import com.alravan.engine.SDK;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.BaseActivity;

/**
 * The game screen: the engine's view, and the results screen over it once a run ends.
 */
public class MyGamePlayActivity extends BaseActivity {
    static final String TAG = MyGamePlayActivity.class.getSimpleName();
    /** About 30 results ticks a second. */
    static final int RESULTS_TICK_MS = 33;
    static final int FADE_MS = 250;

    /** Holds the engine's view. */
    public FrameLayout mFrame;
    private GameResultsLayout mGameResults;
    private View mPauseButton;
    /**
     * Set from onRunEnded's success flag and read back through getLevelSuccess.
     */
    private boolean mLevelSuccess;
    /**
     * Read by quitGame's posted runnable to decide whether the store opens before this screen
     * finishes.
     */
    private boolean mStoreInsteadOfMap;
    /**
     * Starts empty, and onRunEnded maps a null objective to empty, so readers can test length()
     * without a null check.
     */
    private String mShindigActiveObjective = "";
    /**
     * Bound to the main looper, so the ticker and the quit runnable run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run ticks once and schedules the next, so ticking continues until its callbacks are
     * removed.
     */
    private final Runnable mResultsTicker = new Runnable() {
        @Override
        public void run() {
            mGameResults.tickGameResults();
            mHandler.postDelayed(this, RESULTS_TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_play);
        mFrame = findViewById(R.id.game_frame);
        mGameResults = findViewById(R.id.game_results_layout);
        mPauseButton = findViewById(R.id.game_pause_button);
        ToonApplication.updateAndroidActivityContext(this);
        // A fresh RabbitSDK tied to this activity; onDestroy calls SDK.release to match.
        SDK.init(new RabbitSDK(this));
    }

    @Override
    protected void onDestroy() {
        // Drops the ticker and any pending quit runnable before the layout and SDK are torn down,
        // so neither runs against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        mGameResults.clearListeners();
        SDK.release();
        super.onDestroy();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public boolean getLevelSuccess() {
        return mLevelSuccess;
    }

    /** The stat the active shindig collects; empty when no shindig objective is active. */
    public String getShindigActiveObjective() {
        return mShindigActiveObjective;
    }

    /** Called by the engine when a run ends: fills and shows the results for the active level. */
    public void onRunEnded(final boolean success, final String shindigObjective) {
        // runOnUiThread runs the body at once on the main thread and posts it from any other
        // thread, so the caller's thread does not matter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLevelSuccess = success;
                mShindigActiveObjective = shindigObjective == null ? "" : shindigObjective;
                ObjectiveViewAdapter adapter = new ObjectiveViewAdapter(MyGamePlayActivity.this);
                // For a level with 3 tasks, rows 0 to 2 take their descriptions from task types 0
                // to 2, each with an empty second field and false.
                for (int i = 0; i < ToonInGameJNI.getActiveLevelTaskCount(); i++) {
                    String description = LevelTaskHelper.getTaskDescription(ToonInGameJNI.getActiveLevelTaskType(i), false);
                    adapter.add(new ObjectiveViewData(description, "", false));
                }
                // A failed run's row after the tasks shows the shindig objective's progress.
                if (!success && mShindigActiveObjective.length() > 0) {
                    adapter.add(new ObjectiveViewData(LevelTaskHelper.getTaskDescription(mShindigActiveObjective, false), "", false));
                }
                // The level and adapter are handed over before setupGameResults, so setup sees the
                // new data.
                mGameResults.setCurrentLevel(ToonInGameJNI.getActiveLevelOrdinal());
                mGameResults.setObjectivesAdapter(adapter);
                mGameResults.setupGameResults();
            }
        });
    }

    /** While the results show, back closes the card popup, else the unlock popup, else leaves the results. */
    @Override
    public void onBackPressed() {
        // Only one popup closes per press: with both showing, the card popup goes first and the
        // unlock popup needs a second press.
        if (mGameResults.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else if (mGameResults.isCardFoundPopupShowing()) {
            mGameResults.dismissCardFoundPopup();
        } else if (mGameResults.isSpecialUnlockShowing()) {
            mGameResults.dismissSpecialUnlockPopup();
        } else {
            mGameResults.exitIfActive();
        }
    }

    /** Called by the engine to show the shindig's progress: from the event button, or on its own. */
    public void showShindigProgress(boolean autoPop) {
        Popup.show(ShindigProgressPopup.newInstance(autoPop), "fragment_shindig_progress", this);
    }

    /** Shows the results and ticks them while they show. */
    public void showGameResultsScreen(boolean show) {
        // Removing first means repeated show calls never stack two tickers; with show false, this
        // only stops ticking and hides the results.
        mHandler.removeCallbacks(mResultsTicker);
        mGameResults.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // The first tick comes after 33 ms, not at once.
            mHandler.postDelayed(mResultsTicker, RESULTS_TICK_MS);
        }
    }

    /** Leaves the game screen for the map, or for the store when marked; quitting also ends the level. */
    public void quitGame(boolean quit) {
        if (quit) {
            // The native level ends synchronously, before the screen change is posted.
            ToonInGameJNI.quitActiveLevel();
        }
        // Posting defers the change until the current main-thread work returns. With the store
        // flag set, the store opens and this screen finishes; otherwise it only finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStoreInsteadOfMap) {
                    startActivity(new Intent(MyGamePlayActivity.this, MyStoreCombinedActivity.class));
                }
                finish();
            }
        });
    }

    public void retryGame() {
        ToonInGameJNI.retryActiveLevel();
        enablePauseButton(true);
    }

    public void pauseGameEngine() {
        ToonInGameJNI.pauseGameTicker();
    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps the button's space while it is disabled.
     */
    public void enablePauseButton(boolean enable) {
        mPauseButton.setEnabled(enable);
        mPauseButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** The results are up: the next run is no replay. */
    public void resetRetryState() {
        ToonInGameJNI.setMulligansUsed(0);
    }

    /** A run ended: the ad layer may show an ad. */
    public void precacheInterstitialAd() {
        // Goes through SDK, whose installed handler here is the RabbitSDK from onCreate, so this
        // ends in showAdsNew.
        SDK.onGameOver();
    }

    public void markForStoreInsteadOfMapOnReturn() {
        mStoreInsteadOfMap = true;
    }

    public void animateViewFadeIn(View view) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_MS);
        // Made visible before the animation starts so the 250 ms fade from alpha 0 to 1 is drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }

    public void animateViewFadeOut(View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_MS);
        view.startAnimation(fadeOut);
        view.setVisibility(View.GONE);
    }
}
