/*
 * Declares the static native entry points into the game engine library, grouped as start-up setup,
 * the active level and its tasks, hearts and unlocks, card decks, and the active shindig. Each
 * call runs in native code, so any call made before InitializationTask has loaded toonrunner
 * throws UnsatisfiedLinkError. MyGamePlayActivity reads the task count and task types here when a
 * run ends. It also drives retry, quit, pause and the mulligan reset through these methods.
 */
package biz.obralin.toonrunner;

import android.content.res.AssetManager;

/**
 * Bridge to the native game engine (libtoonrunner): level, stats, cards, unlocks and the active
 * shindig.
 */
public class ToonInGameJNI {
    // Start-up
    public static native void setAssetManager(AssetManager assetManager);
    /**
     * Setters that hand the engine a path or a JSON string take plain strings; the Java side
     * checks nothing before passing them across.
     */
    public static native void setAppDataPath(String path);
    public static native void setDynamicContentPath(String path);
    public static native void AssetVersionManagerInit();
    public static native void setExperimentLocalData(String json);

    // Active level
    public static native int getActiveLevelId();
    /**
     * GameResultsLayout.setCurrentLevel receives this ordinal, not getActiveLevelId, when the
     * results are filled.
     */
    public static native int getActiveLevelOrdinal();
    public static native int getActiveLevelZoneId();
    public static native boolean isActiveLevelFTUE();
    public static native boolean isActiveLevelFirstTimeCompleted();
    public static native boolean isActiveLevelJustCompleted();
    public static native int getActiveLevelStarsPreviouslyEarned();
    public static native int getActiveLevelStarsJustEarned();
    public static native int getActiveLevelStarThreshold(int star);
    public static native float getActiveLevelProgressTowardsStar(int star, int score);
    public static native int getActiveLevelEarnedScore();
    public static native int getActiveLevelBonusPoints();
    /**
     * onRunEnded loops from 0 up to this count and calls it again on every iteration, so each task
     * index passed to the methods below runs from 0 to count minus 1.
     */
    public static native int getActiveLevelTaskCount();
    /**
     * The returned type string goes through LevelTaskHelper.getTaskDescription to become an
     * objective row's text.
     */
    public static native String getActiveLevelTaskType(int task);
    public static native int getActiveLevelTaskCountCompleted(int task);
    public static native int getActiveLevelTaskCountRequired(int task);
    public static native boolean isActiveLevelTaskCompleted(int task);
    public static native int getStatCount(String statType);
    public static native String getStatTypeForTaskType(String taskType);
    public static native void saveLevelStatuses(boolean save);
    public static native void saveLocalState(boolean save);
    /**
     * resetRetryState passes 0 here when the results screen comes up.
     */
    public static native void setMulligansUsed(int mulligans);
    /**
     * pauseGameEngine forwards straight here with no Java-side state change.
     */
    public static native void pauseGameTicker();
    /**
     * retryGame calls this and then re-enables the pause button.
     */
    public static native void retryActiveLevel();
    /**
     * quitGame calls this only when its quit flag is true, and it does so before posting the
     * screen change.
     */
    public static native void quitActiveLevel();

    // Hearts, goods and unlocks
    public static native int getNumHeartsAvailable();
    public static native void grantHeartOnLevelComplete();
    public static native void grantGood(String goodCode);
    public static native int getNumUnlocks();
    public static native int getUnlockLevelId(int unlock);
    public static native String getUpgradeGoodCode(int unlock);
    public static native boolean getUpgradeInfirstThreeZones(int unlock);
    public static native void upgradeManagerPostGameUpdate();
    public static native void alravanBinGCButtonPressed(boolean levelJustCompleted);
    public static native void setUnlockedCostumeId(String costumeId);

    // Cards
    public static native int getCardTypeCollectedThisTurn();
    public static native void finalizeCardCollection();
    public static native void resetCardCollection();
    public static native int getNumCardsPerDeck();
    public static native int getNumCardsCollectedInDeck(int deck);
    public static native boolean isDeckComplete(int deck);
    public static native int getMasteryStarsAvailableForDeck(int deck);
    public static native String getDeckTitle(int deck);
    public static native String getDeckIconImageFileName(int deck);
    public static native String getCardHiResImageFileName(int cardType);

    // Shindig
    public static native boolean isThereAnActiveShindig();
    public static native String getShindigId();
    public static native String getShindigTitle();
    public static native String getShindigIcon();
    public static native long getShindigSecondsRemaining();
    public static native int getShindigCollectedCount();
    public static native int getActiveShindigUncollectedCount();
    public static native int getShindigGoalAtIndex(int tier);
    public static native float getShindigPercentComplete();
    public static native boolean isActiveShindigComplete();
    public static native boolean isActiveShindigExpired();
    public static native boolean isActiveShindigOver();
    public static native boolean isShindigRewardAvailable();
    public static native boolean isShindigRewardAvailableForTier(int tier);
    public static native boolean grantShindigRewardForTier(int tier);
    public static native boolean isGrantRewardPending();
    public static native String getShindigRewardForTier(int tier);
    public static native void grantPendingShindigReward();
    public static native void setShindigAllRewardsGrantedAndShown();
    public static native void clearActiveEvent();
}
