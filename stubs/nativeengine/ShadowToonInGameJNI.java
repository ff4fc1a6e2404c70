// Stand-in for the native game engine (libtoonrunner), as a Robolectric shadow of ToonInGameJNI: it keeps
// the state a run sets up, computes what follows from it and changes it on each action call.
package nativeengine;

import android.content.res.AssetManager;

import biz.obralin.toonrunner.ToonInGameJNI;

import com.bunny.ui.MyGamePlayActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meldelix.alravan.events.ShindigGrantRewardComplete;
import com.meldelix.alravan.events.ShindigRewardGrantedEvent;
import com.meldelix.sdk.social.SocialServer;

import de.greenrobot.event.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state sits in public static fields that reset restores at class load and between tests. A
 * task is met once its type's stat reaches the required count, and a level is just completed when
 * every task is met. A completed level earns 1 star plus one for each of starThresholds[1] and [2]
 * the Score stat reaches, so 2500 earns 2 with the defaults. saveLevelStatuses posts the score to
 * SocialServer under ShadowAlravanJNI.pid. A shindig grant stays pending until
 * grantPendingShindigReward; with grantsWaitForServer it also blanks the tier's reward until
 * completePendingGrant clears grantingTier.
 */
@Implements(ToonInGameJNI.class)
public class ShadowToonInGameJNI {
    // Level a run plays
    public static int levelId, levelOrdinal, zoneId, bonusPoints, starsPreviouslyEarned, mulligans;
    public static boolean ftue, running, tickerPaused, stateSaved;
    public static String[] taskTypes;
    public static int[] taskRequired;
    public static int[] starThresholds;
    public static final Map<String, Integer> stats = new HashMap<String, Integer>();
    public static final Set<Integer> completedLevels = new HashSet<Integer>();

    // Hearts, goods, unlocks and cards
    public static int hearts;
    public static final Set<String> goods = new HashSet<String>();
    public static final List<Object[]> unlocks = new ArrayList<Object[]>();
    public static int cardsPerDeck, masteryStars, cardThisTurn;
    public static final Map<Integer, Integer> deckCards = new HashMap<Integer, Integer>();
    public static String unlockedCostumeId;

    // Shindig
    public static boolean shindigActive, shindigExpired, grantsWaitForServer;
    public static String shindigId, shindigTitle, shindigIcon;
    public static long shindigSecondsRemaining;
    public static int shindigCollected, pendingTier, grantingTier;
    public static int[] shindigGoals;
    public static String[] shindigRewards;
    public static boolean[] shindigGranted;

    // Start-up
    public static String experimentLocalData, appDataPath, dynamicContentPath;
    public static final Map<String, Integer> experiments = new HashMap<String, Integer>();
    public static final Map<String, Integer> assignedExperiments = new HashMap<String, Integer>();

    @Resetter
    public static void reset() {
        levelId = 1;
        levelOrdinal = 1;
        zoneId = 1;
        bonusPoints = starsPreviouslyEarned = mulligans = 0;
        ftue = running = tickerPaused = stateSaved = false;
        taskTypes = new String[]{"CollectCoins"};
        taskRequired = new int[]{10};
        starThresholds = new int[]{1000, 2000, 3000};
        stats.clear();
        completedLevels.clear();
        hearts = 5;
        goods.clear();
        unlocks.clear();
        unlocks.add(new Object[]{1, "hat_1", true});
        cardsPerDeck = 12;
        masteryStars = 3;
        cardThisTurn = -1;
        deckCards.clear();
        unlockedCostumeId = null;
        shindigActive = shindigExpired = grantsWaitForServer = false;
        shindigId = "shindig_spring";
        shindigTitle = "Spring Shindig";
        shindigIcon = "shindig_icon";
        shindigSecondsRemaining = 2 * 86400 + 3 * 3600;
        shindigCollected = 0;
        pendingTier = grantingTier = -1;
        shindigGoals = new int[]{10, 25, 50};
        shindigRewards = new String[]{"reward_coins", "reward_lives", "reward_costume"};
        shindigGranted = new boolean[3];
        experimentLocalData = appDataPath = dynamicContentPath = null;
        experiments.clear();
        assignedExperiments.clear();
    }

    static {
        reset();
    }

    /** Ends the running level as the engine does: tells the game screen whether every task was met. */
    public static void endRun(MyGamePlayActivity activity, String shindigObjective) {
        running = false;
        activity.onRunEnded(isActiveLevelJustCompleted(), shindigObjective);
    }

    /** The economy server answers a pending reward grant. */
    public static void completePendingGrant() {
        grantingTier = -1;
        EventBus.getDefault().post(new ShindigGrantRewardComplete());
    }

    static int stat(String type) {
        Integer count = stats.get(type);
        return count == null ? 0 : count;
    }

    @Implementation protected static void setAssetManager(AssetManager assetManager) { }
    @Implementation protected static void setAppDataPath(String path) { appDataPath = path; }
    @Implementation protected static void setDynamicContentPath(String path) { dynamicContentPath = path; }
    @Implementation protected static void AssetVersionManagerInit() { }

    @Implementation
    protected static void setExperimentLocalData(String json) {
        experimentLocalData = json;
        experiments.clear();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            experiments.put(e.getKey(), e.getValue().getAsInt());
        }
    }

    @Implementation protected static int getActiveLevelId() { return levelId; }
    @Implementation protected static int getActiveLevelOrdinal() { return levelOrdinal; }
    @Implementation protected static int getActiveLevelZoneId() { return zoneId; }
    @Implementation protected static boolean isActiveLevelFTUE() { return ftue; }

    @Implementation
    protected static boolean isActiveLevelFirstTimeCompleted() {
        return isActiveLevelJustCompleted() && !completedLevels.contains(levelId);
    }

    @Implementation
    protected static boolean isActiveLevelJustCompleted() {
        for (int i = 0; i < taskTypes.length; i++) {
            if (!isActiveLevelTaskCompleted(i)) return false;
        }
        return true;
    }

    @Implementation protected static int getActiveLevelStarsPreviouslyEarned() { return starsPreviouslyEarned; }

    @Implementation
    protected static int getActiveLevelStarsJustEarned() {
        if (!isActiveLevelJustCompleted()) return 0;
        int stars = 1;
        while (stars < 3 && getActiveLevelEarnedScore() >= starThresholds[stars]) stars++;
        return stars;
    }

    @Implementation protected static int getActiveLevelStarThreshold(int star) { return starThresholds[star]; }

    @Implementation
    protected static float getActiveLevelProgressTowardsStar(int star, int score) {
        int from = star == 0 ? 0 : starThresholds[star - 1];
        float progress = (float) (score - from) / (starThresholds[star] - from);
        return Math.max(0f, Math.min(1f, progress));
    }

    @Implementation protected static int getActiveLevelEarnedScore() { return stat("Score"); }
    @Implementation protected static int getActiveLevelBonusPoints() { return bonusPoints; }
    @Implementation protected static int getActiveLevelTaskCount() { return taskTypes.length; }
    @Implementation protected static String getActiveLevelTaskType(int task) { return taskTypes[task]; }
    @Implementation protected static int getActiveLevelTaskCountCompleted(int task) { return stat(taskTypes[task]); }
    @Implementation protected static int getActiveLevelTaskCountRequired(int task) { return taskRequired[task]; }

    @Implementation
    protected static boolean isActiveLevelTaskCompleted(int task) {
        return task < taskTypes.length && getActiveLevelTaskCountCompleted(task) >= taskRequired[task];
    }

    @Implementation protected static int getStatCount(String statType) { return stat(statType); }
    @Implementation protected static String getStatTypeForTaskType(String taskType) { return taskType; }

    /** Records the active level as completed, keeping its best star count, and submits the run's score. */
    @Implementation
    protected static void saveLevelStatuses(boolean save) {
        SocialServer.postScore(levelId, ShadowAlravanJNI.pid, getActiveLevelEarnedScore());
        if (isActiveLevelJustCompleted()) {
            completedLevels.add(levelId);
            starsPreviouslyEarned = Math.max(starsPreviouslyEarned, getActiveLevelStarsJustEarned());
        }
    }

    @Implementation protected static void saveLocalState(boolean save) { stateSaved = true; }
    @Implementation protected static void setMulligansUsed(int used) { mulligans = used; }
    @Implementation protected static void pauseGameTicker() { tickerPaused = true; }

    /** A replay spends a heart and starts the level again with fresh stats. */
    @Implementation
    protected static void retryActiveLevel() {
        hearts--;
        stats.clear();
        cardThisTurn = -1;
        running = true;
        tickerPaused = false;
    }

    @Implementation protected static void quitActiveLevel() { running = false; }
    @Implementation protected static int getNumHeartsAvailable() { return hearts; }
    @Implementation protected static void grantHeartOnLevelComplete() { hearts++; }
    @Implementation protected static void grantGood(String goodCode) { goods.add(goodCode); }
    @Implementation protected static int getNumUnlocks() { return unlocks.size(); }
    @Implementation protected static int getUnlockLevelId(int unlock) { return (Integer) unlocks.get(unlock)[0]; }
    @Implementation protected static String getUpgradeGoodCode(int unlock) { return (String) unlocks.get(unlock)[1]; }
    @Implementation protected static boolean getUpgradeInfirstThreeZones(int unlock) { return (Boolean) unlocks.get(unlock)[2]; }
    @Implementation protected static void upgradeManagerPostGameUpdate() { }
    @Implementation protected static void alravanBinGCButtonPressed(boolean levelJustCompleted) { }
    @Implementation protected static void setUnlockedCostumeId(String costumeId) { unlockedCostumeId = costumeId; }

    @Implementation protected static int getCardTypeCollectedThisTurn() { return cardThisTurn; }

    /** Adds this run's card to the deck of the level's zone. */
    @Implementation
    protected static void finalizeCardCollection() {
        if (cardThisTurn >= 0) {
            deckCards.put(zoneId - 1, getNumCardsCollectedInDeck(zoneId - 1) + 1);
        }
    }

    @Implementation protected static void resetCardCollection() { cardThisTurn = -1; }
    @Implementation protected static int getNumCardsPerDeck() { return cardsPerDeck; }

    @Implementation
    protected static int getNumCardsCollectedInDeck(int deck) {
        Integer cards = deckCards.get(deck);
        return cards == null ? 0 : cards;
    }

    @Implementation protected static boolean isDeckComplete(int deck) { return getNumCardsCollectedInDeck(deck) >= cardsPerDeck; }
    @Implementation protected static int getMasteryStarsAvailableForDeck(int deck) { return masteryStars; }
    @Implementation protected static String getDeckTitle(int deck) { return "deck_title_" + deck; }
    @Implementation protected static String getDeckIconImageFileName(int deck) { return "deck_" + deck + ".png"; }
    @Implementation protected static String getCardHiResImageFileName(int cardType) { return "card_" + cardType + ".png"; }

    @Implementation protected static boolean isThereAnActiveShindig() { return shindigActive; }
    @Implementation protected static String getShindigId() { return shindigId; }
    @Implementation protected static String getShindigTitle() { return shindigTitle; }
    @Implementation protected static String getShindigIcon() { return shindigIcon; }
    @Implementation protected static long getShindigSecondsRemaining() { return shindigSecondsRemaining; }
    @Implementation protected static int getShindigCollectedCount() { return shindigCollected; }

    @Implementation
    protected static int getActiveShindigUncollectedCount() {
        return Math.max(0, shindigGoals[2] - shindigCollected);
    }

    @Implementation protected static int getShindigGoalAtIndex(int tier) { return shindigGoals[tier]; }

    @Implementation
    protected static float getShindigPercentComplete() {
        return Math.min(1f, (float) shindigCollected / shindigGoals[2]);
    }

    @Implementation protected static boolean isActiveShindigComplete() { return shindigActive && shindigCollected >= shindigGoals[2]; }
    @Implementation protected static boolean isActiveShindigExpired() { return shindigActive && shindigExpired; }
    @Implementation protected static boolean isActiveShindigOver() { return isActiveShindigComplete() || isActiveShindigExpired(); }

    @Implementation
    protected static boolean isShindigRewardAvailable() {
        for (int i = 0; i < 3; i++) {
            if (isShindigRewardAvailableForTier(i)) return true;
        }
        return false;
    }

    @Implementation
    protected static boolean isShindigRewardAvailableForTier(int tier) {
        return shindigActive && shindigCollected >= shindigGoals[tier] && !shindigGranted[tier] && pendingTier != tier;
    }

    /** Starts the grant of a tier's reward; while the server has not answered, the grant is pending. */
    @Implementation
    protected static boolean grantShindigRewardForTier(int tier) {
        if (!isShindigRewardAvailableForTier(tier)) return false;
        pendingTier = tier;
        grantingTier = grantsWaitForServer ? tier : -1;
        return true;
    }

    @Implementation protected static boolean isGrantRewardPending() { return grantingTier >= 0; }

    @Implementation
    protected static String getShindigRewardForTier(int tier) {
        return tier == grantingTier ? "" : shindigRewards[tier];
    }

    @Implementation
    protected static void grantPendingShindigReward() {
        int tier = pendingTier;
        if (tier < 0) return;
        shindigGranted[tier] = true;
        pendingTier = -1;
        EventBus.getDefault().post(new ShindigRewardGrantedEvent(shindigRewards[tier], tier));
    }

    @Implementation
    protected static void setShindigAllRewardsGrantedAndShown() {
        shindigGranted = new boolean[]{true, true, true};
    }

    @Implementation protected static void clearActiveEvent() { shindigActive = false; }
}
