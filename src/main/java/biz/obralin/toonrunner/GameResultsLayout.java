/*
 * Runs the end-of-level results screen as a custom layout: setupGameResults reads the finished
 * level from ToonInGameJNI, fills the objective rows, grants coins and registers a local broadcast
 * receiver, and each later tickGameResults call advances resultsTimer to reveal rows, stars, coins
 * and popups in turn. A failed level goes through the gameResultsState steps in
 * advanceResultsState. A won level goes through updateObjectives, animateStars and updateCoinAward
 * in 20-tick windows, paused while a card popup is up. Buttons and EventBus events run an action
 * at once or queue it in nextState, and the screen closes through exitLayout or performRetry.
 */
package biz.obralin.toonrunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.AbilityPromptToStoreButtonEvent;
import com.meldelix.alravan.events.BoostSpinnerEvent;
import com.meldelix.alravan.events.BoostSpinnerEvent.BoostSpinnerEventType;
import com.meldelix.alravan.events.StarDetailFinishedEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.economy.model.Item;
import com.mobileapptracker.MobileAppTracker;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * onFinishInflate must run before the other methods, because it finds every view and registers
 * this layout with EventBus; clearListeners undoes that registration. setObjectivesAdapter must be
 * called before setupGameResults, because setupGameResults and the tick methods cast the list's
 * adapter to ObjectiveViewAdapter and read rows from it.
 */
public class GameResultsLayout extends AlravanRelativeLayout {

    //
    // Member variables
    //
	TextView bonusText;

    /**
     * Its only use is as a null check: the broadcast receiver ignores intents until
     * onFinishInflate has created it.
     */
    Handler mainHandler;

    RelativeLayout menuLayout;
    /**
     * Loaded in setupGameResults with the active level id and the "level_end" tag.
     */
    LeaderboardLayout leaderboardLayout;
    private ListView objectiveList;
    FrameLayout[] starLayouts;
    ImageView[] starFlashImages;
    private ImageView[] starImages, starLitImages;
    /**
     * Set per star once animateStars brings that star to full progress, so its size stops changing
     * and its sound, flash and lit image play only once; setupGameResults clears all three.
     */
    private boolean[] starRevealed;
    private LinearLayout coinAwardLayout;
    private TextView coinsValueText;
    private TextView coinAwardText;
    private ImageView coinAwardImage;
    /**
     * On a won level nextButton reads "next" and closeButton "retry"; on a failed level they read
     * "retry" and "quit". onNextClicked and onRetryClicked branch on getLevelSuccess to match
     * those labels.
     */
    private Button nextButton, closeButton;
    /**
     * Shows the icon of deck 0, set at the end of setupGameResults, and is the landing point of
     * the card fly animation.
     */
    ImageView alravanButton;
    private Button storeButton;
    /**
     * One fly-in animation per coin image; all four are built together in updateCoinAward and set
     * to null again on exit and on each retry path.
     */
    private final TranslateAnimation[] coinTranslateAnimations = new TranslateAnimation[4];
    private final ImageView[] coinAwardImages = new ImageView[4];

    // Card Found Popup
    private int collectedCardType;
    private boolean cardPopupShown;
    private RelativeLayout cardFoundPopupLayout;
    private TextView cardFoundTitle;
    private TextView cardFoundCollectText;
    private TextView cardFoundEpisodeText;
    private TextView cardFoundCount;
    private ImageView cardFoundCloseButton;
    private Button cardFoundViewButton;
    private ImageView cardFoundImage;
    /**
     * Separate copy of the deck icon that animateCardToAlravanButton flies across the screen; its
     * animation listener hides it again at the end.
     */
    ImageView cardFoundAnimatedImage;
    private FrameLayout cardFoundStarLayout;
    private ImageView cardFoundStarLit;

    int currentLevel;
    /**
     * scoreAtObjectiveStart holds the resultsTimer value at the moment the score row became the
     * first unfinished row, and animateStars measures star growth from it. scoreObjectiveIndex is
     * the adapter row of the score objective, -1 when there is none, and equal to taskCount when
     * setupGameResults appended an optional score row.
     */
    private int scoreAtObjectiveStart, scoreObjectiveIndex;

    /**
     * scoreObjectiveRevealed gates animateStars, coinAnimationStarted keeps the coin fly-in to one
     * start per screen, and actionPending makes onNextClicked and onRetryClicked ignore taps until
     * their action has run or been handed to a popup.
     */
    private boolean scoreObjectiveRevealed = false,
            coinAnimationStarted, isPendingAction = false,
            actionPending;

    /**
     * gameResultsState is -1 after a retry and 0 when idle or exited. 1 waits for the friend or
     * leaderboard broadcast, 2 fades in the objectives, 3 to 5 each reveal one objective, and 6
     * counts up coins. resultsTimer counts ticks since setupGameResults.
     */
    private int gameResultsState, earnedScore, resultsTimer, coinAward,
            startingCoins;                        // coin animation variables

    /**
     * Ticks per objective window: row i counts up between tick 20*i and tick 20*(i+1). On a won
     * level, coins count between ticks 80 and 100, and popups wait until tick 20 times the stars
     * earned.
     */
    private final float pointsPerStep = 20f;
    /**
     * Integer copy used where resultsTimer is compared for equality or an exact tick is stored.
     */
    private final int pointsPerStepInt = (int) pointsPerStep;

    /**
     * Task type per level task, filled in setupGameResults; only rows with an index below
     * taskCount read from it.
     */
    private String[] taskTypes;
    private ImageView shindigIcon;
    private TextView shindigText;
    /**
     * Sets the tick after which tickGameResults may show the unlock popup, the ability prompt or a
     * queued action. For example, 3 stars wait until tick 60, while 0 stars allow it on the first
     * tick.
     */
    private int starsJustEarned;
    /**
     * Sum of the three per-star progress values from ToonInGameJNI, raised to at least 1 for a
     * completed level. Its whole part is the number of stars animateStars fills; 2.5 fills two
     * stars and leaves the third hidden.
     */
    private float starProgress;
    /**
     * Number of level tasks; rows at or past this index are extra rows, either the optional score
     * row or a shindig row.
     */
    private int taskCount;

    // Unlocking good variables
    private int unlockIndex = -1;
    /**
     * In the first-time flow the store button stays hidden and the boost spinner popup is skipped
     * before a retry.
     */
    private boolean isFtue;
    /**
     * The good is granted in setupGameResults and looked up again in tickGameResults to fill the
     * unlock popup's name and icon.
     */
    private String upgradeGoodCode;
    /**
     * Chosen in setupGameResults only when the level was completed with no unlock; tickGameResults
     * shows it once and then sets it to null.
     */
    private Item abilityPromptItem = null;
    private boolean starDetailPending = false;
    private AlravanButton specialUnlockButton;
    private ImageView specialUnlockIcon;
    private TextView specialUnlockText;
    private RelativeLayout specialUnlockLayout;

    // Star animations
    private Animation star1FlashAnimation, star2FlashAnimation, star3FlashAnimation;

    /**
     * Action the player chose while the results were still revealing; None means nothing is
     * queued.
     */
    enum NextState {None, Continue, Retry, Store, AlravanBin}

    /**
     * On a won level tickGameResults runs this once the reveal passes the star threshold; on a
     * failed level applyNextState runs it at once. Both set it back to None afterwards.
     */
    NextState nextState = NextState.None;
    /**
     * The button handlers set these destination flags before the layout exits, so code reading
     * them after the screen closes knows where to go; resetResultFlags clears all three.
     */
    public static boolean continueToNextLevel = false;
    public static boolean goToStore = false;
    public static boolean goToAlravanBin = false;
    /**
     * Registered in setupGameResults through the application context and unregistered in
     * exitLayout or performRetry, so the calls must stay paired.
     */
    private final BroadcastReceiver resultsReceiver = new GameResultsLayoutBroadcastReceiver(this);

    /**
     * Outside the layout editor, sets the mulligan count to 1 at construction, as performRetry
     * does again before every retry.
     */
    public GameResultsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            ToonInGameJNI.setMulligansUsed(1);
        }
    }

    /**
     * Moves the screen out of waiting state 1 when friend data or leaderboard data arrives;
     * setupGameResults registers it for those two actions.
     */
    private class GameResultsLayoutBroadcastReceiver extends BroadcastReceiver {
        private final GameResultsLayout layout;

        private GameResultsLayoutBroadcastReceiver(GameResultsLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showObjective = false;

            // Intents that arrive before onFinishInflate has created mainHandler are dropped.
            if (layout.mainHandler != null) {
                if (intent.getAction().equals("SocialNetwork_AppUsingFriendDataLoaded"))
                    showObjective = true;
                else if (intent.getAction().equals("LevelLeaderboardDataLoaded"))
                    showObjective = true;
            }

            // Only state 1 is advanced. setupGameResults starts at 2, so a late broadcast does
            // not rewind a reveal in progress.
            if (showObjective && layout.gameResultsState == 1) {
                layout.gameResultsState = 2;
                ToonInGameJNI.pauseGameTicker();
            }
        }
    }

    //
    // Private methods
    //

    final void updateCardFoundStars() {
        // A negative card type means no card was collected, so the deck meter is left as it is.
        if (collectedCardType >= 0) {
            // Update the stars
            int episodeId = ToonInGameJNI.getActiveLevelZoneId() - 1;
            int completionScore = ToonInGameJNI.getNumCardsPerDeck();
            int numCards = ToonInGameJNI.getNumCardsCollectedInDeck(episodeId);

            // Show at least one card
            if (numCards < 1)
                numCards = 1;

            // Before the popup has been laid out getWidth returns 0, so the meter is only sized
            // once it has a width.
            int width = cardFoundStarLayout.getWidth();
            if (width > 0) {
                // For example, 6 of 12 cards with a 200-pixel layout gives completion 0.5 and a
                // lit height of 100.
                float completion = (float) numCards / completionScore;

                // Calculate the width of the lit image
                int widthLit = (int) (width * completion);

                // Display the "lit" star
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardFoundStarLayout.getLayoutParams();
                // The height is the deck's completion as a share of the layout's width.
                layoutParams.height = widthLit;

                // Above 0.99 counts as a full deck, so 12 of 12 gets the lit image and 11 of 12
                // (0.917) the flat one.
                if (completion > .99f) {
                    cardFoundStarLit.setImageResource(R.drawable.star_lit_2);
                } else {
                    cardFoundStarLit.setImageResource(R.drawable.star_flat_2);
                }
            }
        }
    }

    /**
     * Shown at most once per results screen, because cardPopupShown is reset only in
     * setupGameResults. While it is visible, tickGameResults holds back every other reveal.
     */
    private void showCardFoundPopup() {
        // cardPopupShown makes this run once even though tickGameResults calls it on every tick of
        // a won level.
        if (!cardPopupShown && collectedCardType >= 0) {
            cardPopupShown = true;
            int episodeId = ToonInGameJNI.getActiveLevelZoneId() - 1;
            String imageFilename = ToonInGameJNI.getCardHiResImageFileName(collectedCardType);

            // Get numbers collected out of total available
            int numCardsCompleteInDeck = ToonInGameJNI.getNumCardsPerDeck();
            int numCards = ToonInGameJNI.getNumCardsCollectedInDeck(episodeId);

            // Show at least one card
            if (numCards < 1)
                numCards = 1;

            // Name of episode title
            cardFoundTitle.setText(AlravanLocalization.Translate("alravan_card_found"));
            cardFoundEpisodeText.setText(AlravanLocalization.Translate(ToonInGameJNI.getDeckTitle(episodeId)));
            cardFoundCollectText.setText(AlravanLocalization.Translate("complete_collection_for", "count", ToonInGameJNI.getMasteryStarsAvailableForDeck(episodeId)));
            // With 4 cards collected out of 12 the text becomes "4/12", and the "/12" part is
            // passed to scaleSuffix with factor 0.5.
            String cardCountText = "/" + numCardsCompleteInDeck;
            String numeratorText = numCards + cardCountText;
            cardFoundCount.setText(UIUtils.scaleSuffix(numeratorText, cardCountText, .5f));
            updateCardFoundStars();

            // Load the image asynchronously
            PatchingUtils.populateWithImage(getContext(), imageFilename, cardFoundImage);

            // Once this layout is visible, tickGameResults stops updating objectives, stars and
            // coins until the popup is dismissed.
            getParentActivity().animateViewFadeIn(cardFoundPopupLayout);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }


    }

    /**
     * Check and advance the state of the GameResults screen if appropriate.
     */
    private void advanceResultsState() {
        // On a failed level no score row is appended, so this counts only the rows already in the
        // adapter.
        int numTasks = objectiveList.getCount();

        MyGamePlayActivity parentActivity = getParentActivity();

        // Fades in the objective list that setupGameResults hid for a failed run.
        if (gameResultsState == 2) {
            parentActivity.animateViewFadeIn(objectiveList);
            // Moves straight to the first objective, so the fade runs on a single tick.
            gameResultsState = 3;
            Log.v("gameresultstate", "updateGameResultsFailed() set gameresultsState to 2");
        } else if (gameResultsState >= 3 && gameResultsState <= 5) {
            // Hide the score objective row when it is not one of the level tasks.
            ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) objectiveList.getAdapter();

            // Rows are looked up through getChildAt, so rows that have no child view are skipped.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (taskCount < i + 1 && objectiveList.getChildAt(i) != null) {
                    if (i == scoreObjectiveIndex) {
                        objectiveList.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            // States 3 to 5 each reveal one objective
            int objNum = gameResultsState - 3;

            // The last tick of this objective's window: state 4 gives objNum 1 and tick 40.
            int objEndTick = pointsPerStepInt * (objNum + 1);

            // Check if objective should be updated
            if (resultsTimer == objEndTick) {
                // The equality test sets the check or cross icon on exactly one tick, the last
                // tick of the window.
                setObjectiveIcon(objNum);
            }

            // Check to update state
            if (resultsTimer > objEndTick) {
                // With two tasks, state 3 moves to 4 at tick 21; at tick 41 state 4 finds no third
                // task and jumps to 6.
                if (numTasks > objNum + 1) {
                    gameResultsState++;
                    Log.v("gameresultstate", "updateGameResultsFailed() incremented mGameResultsState");
                } else {
                    gameResultsState = 6;
                    Log.v("gameresultstate", "updateGameResultsFailed() set mGameResultsState to 6");
                }
            }

            // Runs on every tick of states 3 to 5, including the tick that advances the state, so
            // the row is drawn with its final ratio.
            updateObjective(objNum);
        }
        else if (gameResultsState == 6) {
            // The coin target covers every objective window plus one more. With two tasks it is 60
            // ticks, and since state 6 begins near tick 42 the count starts at about 70 percent.
            updateCoinAward(pointsPerStep * (numTasks + 1));
        }

        // Increment results timer
        if (resultsTimer < 200)
            resultsTimer++;
    }

    /**
     * Shows the award views, starts the coin fly-in on the first call, and counts the balance text
     * from startingCoins toward startingCoins plus coinAward as resultsTimer approaches
     * targetTimer.
     */
    private void updateCoinAward(float targetTimer) {
        coinAwardImage.setVisibility(VISIBLE);
        coinAwardText.setVisibility(VISIBLE);
        // The store button stays hidden in the first-time flow.
        storeButton.setVisibility(isFtue ? INVISIBLE : VISIBLE);

        // The fly-in is built once per results screen, because coinAnimationStarted is cleared in
        // setupGameResults.
        if (!coinAnimationStarted) {
            // Each coin image moves by the offset between the coins image and the award layout,
            // taken from their getLeft and getTop values.
            ImageView coinsImage = findViewById(R.id.game_results_coins_image_id);
            int containerLeft = coinAwardLayout.getLeft();
            int containerTop = coinAwardLayout.getTop();
            int coinImageLeft = coinsImage.getLeft();
            int coinImageTop = coinsImage.getTop();

            // Coin i starts 200*i ms later and runs for 1000 ms, so the four coins leave at 0,
            // 200, 400 and 600 ms and the last one lands at 1600 ms.
            for (int i = 0; i < 4; i++) {
                coinAwardImages[i].setVisibility(VISIBLE);

                coinTranslateAnimations[i] = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                        coinImageLeft - containerLeft, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, coinImageTop - containerTop);
                coinTranslateAnimations[i].setDuration(1000);
                // Without fill-after, each coin image returns to its own position when its
                // animation ends.
                coinTranslateAnimations[i].setFillAfter(false);
                coinTranslateAnimations[i].setStartOffset(200 * i);
                coinAwardImages[i].startAnimation(coinTranslateAnimations[i]);
            }

            coinAnimationStarted = true;
        }

        // For example, with startingCoins 1000, coinAward 250, resultsTimer 90 and a target of
        // 100, the ratio is 0.9 and the text shows 1,225 in a locale that groups by thousands.
        float progress = resultsTimer / targetTimer;
        // Ratios above 1 leave the text unchanged, so the last value written before the target
        // stays on screen.
        if (progress <= 1.0f) {
            double coinsToAdd = coinAward * progress;
            int coinsToAnimate = (int) coinsToAdd + startingCoins;
            NumberFormat formatter = NumberFormat.getNumberInstance();
            coinsValueText.setText(formatter.format(coinsToAnimate));
        }
    }

    private void playStarSound(int index) {
        // Plays only when the star progress reaches index+1. With starProgress 2.5, indexes 0 and
        // 1 play and index 2 stays silent.
        if (starProgress >= index + 1) {
            AlravanJNI.playUISoundGroupEvent("Menu", "StarFill");
        }
    }

    /**
     * Reset state, unregister receivers, and give main activity notification
     * that we're done.
     */
    private void exitLayout(boolean quitGame) {
    	
        gameResultsState = 0;
        Log.v("gameresultstate", "exitLayout() set gameresultsState to 0");

        // Must use the same application context as the registration in setupGameResults.
        LocalBroadcastManager.getInstance(ToonApplication
        		.getAppContext()).unregisterReceiver(resultsReceiver);
        MyGamePlayActivity parentActivity = getParentActivity();

        // Initialize animations to null.
        for (int i = 0; i < 4; i++) {
            // Releases the fly-in animations; updateCoinAward builds new ones because
            // setupGameResults clears coinAnimationStarted.
            coinTranslateAnimations[i] = null;
        }
        parentActivity.showGameResultsScreen(false);
        // onAlravanBinClicked passes false here; the other exits pass true.
        parentActivity.quitGame(quitGame);
    }

    /**
     * The retry paths call this first, so a retry leaves none of the destination flags set.
     */
    public static void resetResultFlags() {
        continueToNextLevel = false;
        goToAlravanBin = false;
        goToStore = false;
    }

    /**
     * Redraws row i for the failed-level reveal: a level task counts up with resultsTimer, a row
     * past the tasks shows shindig progress, and the score row is left as it is.
     */
    private void updateObjective(int i) {
        boolean isShindig = false;
        String objTaskType = "";

        // Check if this is a level objective or shindig objective. Bail if neither.
        if (taskCount >= i + 1) {
            isShindig = false;
            objTaskType = taskTypes[i];
        } else if (i != scoreObjectiveIndex) {
            isShindig = true;
            objTaskType = getParentActivity().getShindigActiveObjective();
        } else {
            return;
        }

        ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) objectiveList.getAdapter();
        ObjectiveViewData obj = adapter.getItem(i);

        if (isShindig) {
            // The shindig row shows its final count at once and is marked completed when collected
            // reaches the uncollected goal; it is never marked finished here.
            int collected = ToonInGameJNI.getStatCount(getParentActivity().getShindigActiveObjective());
            int goal = ToonInGameJNI.getActiveShindigUncollectedCount();
            String label = LevelTaskHelper.formatProgress(collected, goal);
            obj.update(label, collected >= goal, false);
        } else {
           // The ratio is measured from tick 0, so row 1 already shows half its count when its
           // window opens at tick 20. At tick 30 row 1 is at 30/40 = 0.75.
           float resultPosition = resultsTimer / (pointsPerStep * (i + 1));

            // Get level progress
            int objProgress = ToonInGameJNI.getActiveLevelTaskCountCompleted(i);
            int objProgressGoal = ToonInGameJNI.getActiveLevelTaskCountRequired(i);

            // Check if progress meets goal
            int displayProgress = (int) (objProgress * resultPosition);
            boolean isCompleted = displayProgress >= objProgressGoal;
            String label;
            // Goals of one or less show the single-task label instead of a count.
            if (objProgressGoal <= 1) {
                label = LevelTaskHelper.formatSingleTask(objTaskType);
                obj.update(label, isCompleted, resultPosition >= 1.0f);
            }
            else {
                label = LevelTaskHelper.formatPartialProgress(objProgress, objProgressGoal, resultPosition);
                obj.update(label, isCompleted, resultPosition >= 1.0f);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Walks every row on each tick of a won level and only touches rows that are not finished yet.
     * The first unfinished row decides when the score row starts the stars, and finishing row 0
     * triggers the bonus display.
     */
    private void updateObjectives() {
        ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) objectiveList.getAdapter();
        boolean isFirstPending = true;

        for (int i = 0; i < adapter.getCount(); i++) {
            String objTaskType;
            boolean isScoreOnly;

            // Rows past the level tasks show the optional score objective
            if (taskCount >= i + 1) {
                objTaskType = taskTypes[i];
                isScoreOnly = false;
            } else {
                objTaskType = "Score";
                isScoreOnly = true;
            }

            ObjectiveViewData obj = adapter.getItem(i);
            if (!obj.isFinished()) {
                // The score row uses the "Score" task type, so its stat count comes from the score
                // stat.
                int statCount = ToonInGameJNI.getStatCount(ToonInGameJNI.getStatTypeForTaskType(objTaskType));
                int objGoal;
                if (isScoreOnly) {
                    // The optional score row's goal is the threshold for the first star.
                    objGoal = ToonInGameJNI.getActiveLevelStarThreshold(0);
                } else {
                    objGoal = ToonInGameJNI.getActiveLevelTaskCountRequired(i);
                }

                int objEndTick = pointsPerStepInt * (i + 1);
                // Single-task rows finish on the first tick they are reached, and the timer jumps
                // past their window: a single task at row 0 finishes at tick 0 and sets
                // resultsTimer to 21.
                if (objGoal <= 1 && !isScoreOnly) {
                    obj.update(LevelTaskHelper.formatSingleTask(objTaskType), true, true);
                    resultsTimer = objEndTick + 1;
                } else if (resultsTimer > objEndTick) {
                    // The score row finishes too; left unfinished, it moved the timer back to its
                    // window's end on every tick, and the coins and popups never came.
                    if (isScoreOnly) {
                        obj.update(NumberFormat.getInstance().format(earnedScore), true, true);
                    } else if (objTaskType.compareTo("Score") == 0) {
                        obj.update(NumberFormat.getInstance().format(earnedScore), true, true);
                    } else {
                        obj.update(LevelTaskHelper.formatProgress(statCount, objGoal), true, true);
                    }
                    // A jump past a row's window finishes that row and pulls resultsTimer back to
                    // just past the row's end. After applyNextState sets 300 with row 0
                    // unfinished, row 0 finishes, the timer becomes 21, and row 1 then shows 21/40
                    // of its count.
                    resultsTimer = objEndTick + 1;
                } else if (objGoal > 1 || isScoreOnly) {
                    // Row i is only redrawn inside its own window, so later rows keep their
                    // starting text until the timer reaches them.
                    float startTick = pointsPerStep * i;
                    float endTick = pointsPerStep * (i + 1);
                    if (resultsTimer >= startTick && resultsTimer <= endTick) {
                        float resultPosition = resultsTimer / endTick;
                        // Completed once the shown count reaches the row's goal.
                        boolean isCompleted = (int) (statCount * resultPosition) >= objGoal;
                        if (isScoreOnly) {
                            // For example, an earned score of 12,000 on row 2 at tick 45 gives
                            // ratio 45/60 = 0.75 and shows 9,000; the optional score row is
                            // finished only by the branch above.
                            int displayScore = (int) (earnedScore * resultPosition);
                            obj.update(NumberFormat.getInstance().format(displayScore), isCompleted, false);
                        } else if (objTaskType.compareTo("Score") == 0) {
                            int displayScore = (int) (earnedScore * resultPosition);
                            obj.update(NumberFormat.getInstance().format(displayScore), isCompleted, resultPosition >= 1.0f);
                        } else {
                            obj.update(LevelTaskHelper.formatPartialProgress(statCount, objGoal, resultPosition), isCompleted,
                                    resultPosition >= 1.0f);
                        }
                    }
                }

                // Start filling the stars once the score objective is reached
                if (isFirstPending && i == scoreObjectiveIndex && !scoreObjectiveRevealed) {
                    // This fires only when the score row is the first unfinished row. If it sits
                    // at row 1 and row 0 finishes at tick 21, the next tick records 22 as the
                    // start for animateStars.
                    scoreObjectiveRevealed = true;
                    scoreAtObjectiveStart = resultsTimer;
                    playStarSound(0);
                }

                // This sits inside the unfinished-row check, so the bonus runs only on the tick
                // row 0 becomes finished.
                if (obj.isFinished() && i == 0) {
                    showBonusPoints();
                }
                // Any later unfinished row in this pass no longer counts as the first one.
                isFirstPending = false;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Grows the stars over the 20 ticks after the score row started. With starProgress 2.5 and a
     * start at tick 40, tick 50 gives 1.25, so star 1 is full and star 2 a quarter; tick 60 gives
     * 2.5 and fills star 2.
     */
    private void animateStars() {
        // Elapsed ticks since the score row started, turned into a 0 to 1 ratio of one window and
        // scaled by starProgress.
        float resultPosition = resultsTimer - scoreAtObjectiveStart;
        resultPosition /= pointsPerStep;
        resultPosition = Math.max(0f, resultPosition);
        resultPosition = Math.min(1f, resultPosition);
        resultPosition *= starProgress;
        // Each star takes its own unit slice of the scaled value, clamped to 0 to 1.
        float star1Progress = Math.min(Math.max(resultPosition, 0), 1);
        float star2Progress = Math.min(Math.max(resultPosition - 1, 0), 1);
        float star3Progress = Math.min(Math.max(resultPosition - 2, 0), 1);
        float[] progress = new float[]{star1Progress, star2Progress, star3Progress};

        for (int i = 0; i < 3; i++) {
            // Only whole stars are drawn, so the half of a third star in starProgress 2.5 never
            // appears.
            if (!starRevealed[i] && starProgress >= i + 1) {
                float myProgress = progress[i];
                int fullWidth = starLayouts[i].getWidth();
                // The star layout's height grows to its width times the star's progress, so a full
                // star is as tall as it is wide.
                int currentWidth = (int) (fullWidth * myProgress);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starLayouts[i].getLayoutParams();
                layoutParams.height = currentWidth;
                starLayouts[i].setLayoutParams(layoutParams);
                starLayouts[i].setVisibility(View.VISIBLE);

                // Reaching full progress plays the appear sound and flash and loads the lit image.
                // playStarSound(i+1) then sounds the fill of the next star only if starProgress
                // covers it.
                if (myProgress >= 1) {
                    if (i == 0) {
                        AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear01");
                        playStar1Flash();
                        Picasso.with(getContext()).load(R.drawable.star_lit_1).into(starLitImages[0]);
                        playStarSound(1);
                    } else if (i == 1) {
                        AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear02");
                        playStar2Flash();
                        Picasso.with(getContext()).load(R.drawable.star_lit_2).into(starLitImages[1]);
                        playStarSound(2);
                    } else if (i == 2) {
                        AlravanJNI.playUISoundGroupEvent("Menu", "StarAppear03");
                        playStar3Flash();
                        Picasso.with(getContext()).load(R.drawable.star_lit_3).into(starLitImages[2]);
                    }

                    // Marks the star done so later ticks skip it.
                    starRevealed[i] = true;
                }
            }
        }
    }

    /**
     * Swaps the status icon of visible row i to a check or a cross once its window ends on a
     * failed level.
     */
    private void setObjectiveIcon(int i) {
        // getChildAt indexes the list's current child views, so the guard skips rows that have no
        // child view.
        if (objectiveList != null && objectiveList.getChildCount() > i) {
            ObjectiveViewAdapter.ObjectiveViewDataHolder tag = (ObjectiveViewAdapter.ObjectiveViewDataHolder) objectiveList.getChildAt(i).getTag();

            if (tag != null) {
                // A completed task gets the check. Anything else gets the cross.
                if (ToonInGameJNI.isActiveLevelTaskCompleted(i)) {
                    Picasso.with(getContext()).load(R.drawable.check_big).into(tag.statusIcon);
                } else {
                    Picasso.with(getContext()).load(R.drawable.x_big).into(tag.statusIcon);
                }
            }
        }
    }

    /**
     * The layout must be inflated inside a MyGamePlayActivity, because every call to the activity
     * goes through this cast.
     */
    final MyGamePlayActivity getParentActivity() {
        return (MyGamePlayActivity) getContext();
    }

    /**
     * Looks up every view once after inflation; the four coin fly-in images start hidden until
     * updateCoinAward shows them.
     */
    private void findViews() {
        menuLayout = findViewById(R.id.game_results_menu_id);

        starLayouts = new FrameLayout[3];
        starLayouts[0] = findViewById(R.id.game_results_star1_layout_id);
        starLayouts[1] = findViewById(R.id.game_results_star2_layout_id);
        starLayouts[2] = findViewById(R.id.game_results_star3_layout_id);

        leaderboardLayout = findViewById(R.id.game_results_leaders_layout);
        nextButton = findViewById(R.id.game_results_next_button_id);
        closeButton = findViewById(R.id.game_results_close_button_id);

        objectiveList = findViewById(R.id.game_results_objective_listView);

        starImages = new ImageView[3];
        starImages[0] = findViewById(R.id.game_results_star_1_id);
        starImages[1] = findViewById(R.id.game_results_star_2_id);
        starImages[2] = findViewById(R.id.game_results_star_3_id);

        starFlashImages = new ImageView[3];
        starFlashImages[0] = findViewById(R.id.game_results_star_1_flash_id);
        starFlashImages[1] = findViewById(R.id.game_results_star_2_flash_id);
        starFlashImages[2] = findViewById(R.id.game_results_star_3_flash_id);

        starLitImages = new ImageView[3];
        starLitImages[0] = findViewById(R.id.game_results_star_lit_1);
        starLitImages[1] = findViewById(R.id.game_results_star_lit_2);
        starLitImages[2] = findViewById(R.id.game_results_star_lit_3);

        // One reveal flag per star, matching the three star layouts.
        starRevealed = new boolean[3];

        coinsValueText = findViewById(R.id.game_results_coins_value_id);
        coinAwardText = findViewById(R.id.game_results_coin_award_val_id);
        bonusText = findViewById(R.id.game_results_bonus_text);
        shindigIcon = findViewById(R.id.game_results_shindig_icon);
        shindigText = findViewById(R.id.game_results_shindig_text);
        storeButton = findViewById(R.id.game_results_store_button);

        alravanButton = findViewById(R.id.game_results_alravan_button);

        coinAwardImage = findViewById(R.id.game_results_coin_award_image_id);

        coinAwardLayout = findViewById(R.id.game_results_coin_award_layout_id);
        coinAwardImages[0] = findViewById(R.id.game_results_coin_award_image_1);
        coinAwardImages[0].setVisibility(View.GONE);
        coinAwardImages[1] = findViewById(R.id.game_results_coin_award_image_2);
        coinAwardImages[1].setVisibility(View.GONE);
        coinAwardImages[2] = findViewById(R.id.game_results_coin_award_image_3);
        coinAwardImages[2].setVisibility(View.GONE);
        coinAwardImages[3] = findViewById(R.id.game_results_coin_award_image_4);
        coinAwardImages[3].setVisibility(View.GONE);

        cardFoundPopupLayout = findViewById(R.id.card_found_popup_layout);
        cardFoundTitle = findViewById(R.id.card_found_popup_title_text);
        cardFoundCloseButton = findViewById(R.id.card_found_popup_close_button);
        cardFoundImage = findViewById(R.id.card_found_popup_image);
        cardFoundViewButton = findViewById(R.id.card_found_popup_view_button);
        cardFoundCount = findViewById(R.id.card_found_popup_count);
        cardFoundEpisodeText = findViewById(R.id.card_found_popup_episode_text);
        cardFoundCollectText = findViewById(R.id.card_found_popup_collect_text);
        cardFoundStarLayout = findViewById(R.id.card_found_popup_star_layout);
        cardFoundStarLit = findViewById(R.id.card_found_popup_star_lit);
        cardFoundAnimatedImage = findViewById(R.id.card_found_animated_image);

        specialUnlockLayout = findViewById(R.id.special_unlock_layout);
        specialUnlockText = findViewById(R.id.special_unlock_text2);
        specialUnlockIcon = findViewById(R.id.special_unlock_icon);
        specialUnlockButton = findViewById(R.id.special_unlock_button);
    }

    /**
     * Shows the active shindig objective's icon and progress, or hides both views when no shindig
     * objective is active.
     */
    private void updateShindigInfo() {
        MyGamePlayActivity parentActivity = getParentActivity();
        String objectiveType = parentActivity.getShindigActiveObjective();
        int stat = ToonInGameJNI.getStatCount(objectiveType);

        if (parentActivity.getShindigActiveObjective().length() > 0) {
            // The icon file name is the shindig icon name plus ".png".
            String shindigImage = ToonInGameJNI.getShindigIcon() + ".png";
            PatchingUtils.populateWithImage(getContext(), shindigImage, shindigIcon);
            // For example, a stat of 7 with 10 uncollected gives "7/10", with "/10" passed to
            // scaleSuffix as the half-size suffix.
            String between = "/" + ToonInGameJNI.getActiveShindigUncollectedCount();
            String full = stat + between;
            shindigText.setText(UIUtils.scaleSuffix(full, between, .5f));
            shindigIcon.setVisibility(View.VISIBLE);
            shindigText.setVisibility(View.VISIBLE);
            UIUtils.animateIcon(shindigIcon);
        } else {
            shindigIcon.setVisibility(View.INVISIBLE);
            shindigText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each star gets its own fade-in so each flash can carry its own end listener.
     */
    private void loadFadeAnimations() {
        star1FlashAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        star1FlashAnimation.setDuration(250);

        star2FlashAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        star2FlashAnimation.setDuration(250);

        star3FlashAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        star3FlashAnimation.setDuration(250);
    }

    /**
     * Wires the buttons and popups to their handlers; onFinishInflate calls it after findViews,
     * and clearListeners removes all of them except the star image listeners.
     */
    private void setClickListeners() {


        // Just eat up the click for nothing happens on game results.
        menuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        // The close button takes the retry-or-quit role, matching its label set in
        // setupGameResults.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });

        storeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onStoreClicked();
            }
        });

        alravanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onAlravanBinClicked();
            }
        });
        UIUtils.addPressEffect(alravanButton);

        // Card found dismiss button, also dismisses popup when layout is clicked
        cardFoundPopupLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCardFoundPopup();
            }
        });

        cardFoundCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCardFoundPopup();
            }
        });

        UIUtils.addPressEffect(cardFoundCloseButton);

        // Card found view button
        cardFoundViewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view button only dismisses the popup, the same as the close button and a tap
                // on the popup.
                dismissCardFoundPopup();
            }
        });

        specialUnlockLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSpecialUnlock();
            }
        });

        specialUnlockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSpecialUnlock();
            }
        });

        // Each star image opens the star detail for its own index.
        for (int i = 0; i < starLayouts.length; i++) {
            starImages[i].setOnClickListener(new StarDetailClickListener(this, i));
        }
    }

    /**
     * Hides the bonus text at once without changing its visibility, leaving it faded out and
     * turned -15 degrees until showBonusPoints replaces the animation.
     */
    private void fadeOutBonusText() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0);
        // A zero duration with fill-after applies the end state immediately.
        fadeOut.setDuration(0);
        fadeOut.setFillAfter(true);

        RotateAnimation rotate = new RotateAnimation(0, -15);
        rotate.setDuration(0);
        rotate.setFillAfter(true);

        // The shared-interpolator set applies both parts together, and fill-after keeps the text
        // hidden after the set ends.
        AnimationSet hide = new AnimationSet(true);
        hide.addAnimation(fadeOut);
        hide.addAnimation(rotate);
        hide.setFillAfter(true);
        bonusText.startAnimation(hide);
    }

    // Grants a mulligan and restarts the level.
    private void performRetry() {
        // Restarts the level through the activity, then unregisters the receiver and hides the
        // screen.
        if (getParentActivity() != null) {
            ToonInGameJNI.setMulligansUsed(1);
            MyGamePlayActivity parentActivity = getParentActivity();
            parentActivity.retryGame();
            LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).unregisterReceiver(resultsReceiver);
            // State -1 keeps exitIfActive from exiting a screen that has already closed for the
            // retry.
            setGameResultsState(-1);
            Log.v("gameresultstate", "retryGame() set gameresultsState to -1");
            parentActivity.showGameResultsScreen(false);
        }
    }

    /**
     * Flies a deck image from the card popup to the alravan button over 1100 ms. On the way it
     * fades, turns 15 degrees and shrinks to 38%. The spotlight then dims the rest of the screen.
     */
    private void animateCardToAlravanButton() {
        // Same deck index as the card popup uses.
        int episodeId = ToonInGameJNI.getActiveLevelZoneId() - 1;

        // An OutOfMemoryError while loading the icon is logged and reported, and the fly animation
        // still runs.
        try {
            String srcImage = ToonInGameJNI.getDeckIconImageFileName(episodeId);
            PatchingUtils.populateWithImage(getContext(), srcImage, cardFoundAnimatedImage, R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError exception) {
            Log.e(GameResultsLayout.class.getSimpleName(), exception.toString());
            MeldelixCrashManager.logHandledException(exception);
        }

        int[] xy1 = {0, 0};
        int[] xy2 = {0, 0};
        // Both positions are on-screen coordinates, so their difference is the distance the image
        // must travel.
        cardFoundAnimatedImage.getLocationOnScreen(xy1);
        alravanButton.getLocationOnScreen(xy2);
        cardFoundAnimatedImage.setVisibility(VISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(1100);

        AlphaAnimation alphaAnim = new AlphaAnimation(.8f, 0);
        alphaAnim.setDuration(1100);

        // For example, a card at (400, 300) and a button at (1100, 50) move the image by +700 and
        // -250 pixels.
        TranslateAnimation trAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, xy2[0] - xy1[0], Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, xy2[1] - xy1[1]);
        trAnim.setDuration(1100);

        // The turn pivots on the image's left edge at half its height.
        RotateAnimation rotAnim = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotAnim.setDuration(1100);

        // The shrink pivots on the right edge, one image height above the top.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.38f, 1.0f, 0.38f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        scaleAnim.setDuration(1100);

        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(trAnim);
        animSet.addAnimation(rotAnim);
        animSet.addAnimation(scaleAnim);

        cardFoundAnimatedImage.startAnimation(animSet);
        animSet.setAnimationListener(new SlideToAlravanButtonAnimateListener());
        showSpotlight();
    }

    /**
     * Dims everything outside the spotlight image with four black panels, then fades all five
     * views out over 4 seconds and removes the panels when they finish. With a 1280x720 display
     * and a 200x100 spotlight at (500, 300), the panels span widths 500 and 580 at full height,
     * plus 300 above and 320 below.
     */
    private void showSpotlight() {
        Point displaySize = ToonApplication.getDisplaySize();
        ImageView spotlight = findViewById(R.id.game_results_spotlight);
        spotlight.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams spotlightParams = (RelativeLayout.LayoutParams) spotlight.getLayoutParams();

        int[] xy1 = {0, 0};
        spotlight.getLocationOnScreen(xy1);

        int x1 = xy1[0];
        int y1 = xy1[1];
        int x2 = x1 + spotlightParams.width;
        int y2 = y1 + spotlightParams.height;

        // Left Panel
        View leftPanel = new View(getContext());
        // addView comes first so that menuLayout supplies the RelativeLayout parameters the cast
        // needs.
        menuLayout.addView(leftPanel);
        RelativeLayout.LayoutParams leftLayoutParms = (RelativeLayout.LayoutParams) leftPanel.getLayoutParams();
        leftLayoutParms.width = x1;
        leftLayoutParms.height = displaySize.y;
        leftLayoutParms.leftMargin = 0;
        leftLayoutParms.bottomMargin = 0;
        leftPanel.setLayoutParams(leftLayoutParms);

        // Right Panel
        View rightPanel = new View(getContext());
        menuLayout.addView(rightPanel);
        RelativeLayout.LayoutParams rightLayoutParms = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
        // The right panel starts at the spotlight's right edge and runs to the display's right
        // edge.
        rightLayoutParms.width = displaySize.x - x2;
        rightLayoutParms.height = displaySize.y;
        rightLayoutParms.leftMargin = x2;
        rightLayoutParms.bottomMargin = 0;
        rightPanel.setLayoutParams(rightLayoutParms);

        // Top Panel
        View topPanel = new View(getContext());
        menuLayout.addView(topPanel);
        RelativeLayout.LayoutParams topLayoutParms = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
        topLayoutParms.width = spotlightParams.width;
        topLayoutParms.height = y1;
        topLayoutParms.leftMargin = x1;
        topLayoutParms.topMargin = 0;
        topPanel.setLayoutParams(topLayoutParms);

        // Bottom Panel
        View bottomPanel = new View(getContext());
        menuLayout.addView(bottomPanel);
        RelativeLayout.LayoutParams bottomLayoutParms = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        bottomLayoutParms.width = spotlightParams.width;
        // The bottom panel runs from the spotlight's bottom edge to the display's bottom edge.
        bottomLayoutParms.height = displaySize.y - y2;
        bottomLayoutParms.leftMargin = x1;
        bottomLayoutParms.topMargin = y2;
        bottomPanel.setLayoutParams(bottomLayoutParms);

        ArrayList<View> spotlightViews = new ArrayList<View>();
        spotlightViews.add(spotlight);
        spotlightViews.add(leftPanel);
        spotlightViews.add(rightPanel);
        spotlightViews.add(topPanel);
        spotlightViews.add(bottomPanel);

        for (View v : spotlightViews) {
            // Each view gets its own fade, starting at 70 percent opacity and held at zero
            // afterwards.
            AlphaAnimation alphaAnim = new AlphaAnimation(.7f, 0);
            alphaAnim.setDuration(4000);
            alphaAnim.setFillAfter(true);
            v.startAnimation(alphaAnim);

            // Only the four panels get a black background and are removed after fading; the
            // spotlight image stays in the layout.
            if (v != spotlight) {
                v.setBackgroundColor(Color.BLACK);
                alphaAnim.setAnimationListener(new SpotlightAnimationListener(v));
            }
        }
    }

    /**
     * Shows star 1's flash for a 250 ms fade-in and hides it again when the fade ends.
     */
    private void playStar1Flash() {
        if (starFlashImages[0] != null) {
            starFlashImages[0].startAnimation(star1FlashAnimation);
            starFlashImages[0].setVisibility(View.VISIBLE);
            // The listener is replaced on each call, so only the latest flash hides the image.
            star1FlashAnimation.setAnimationListener(new GameResultsAnimationListener(new AnimationListenerClass() {
                @Override
                public void animationComplete() {
                    starFlashImages[0].setVisibility(View.GONE);
                }
            }));
        }
    }

    private void playStar2Flash() {
        if (starFlashImages[1] != null) {
            starFlashImages[1].startAnimation(star2FlashAnimation);
            starFlashImages[1].setVisibility(View.VISIBLE);
            star2FlashAnimation.setAnimationListener(new GameResultsAnimationListener((new AnimationListenerClass() {
                @Override
                public void animationComplete() {
                    starFlashImages[1].setVisibility(View.GONE);
                }
            })));
        }
    }

    private void playStar3Flash() {
        if (starFlashImages[2] != null) {
            starFlashImages[2].startAnimation(star3FlashAnimation);
            starFlashImages[2].setVisibility(View.VISIBLE);
            star3FlashAnimation.setAnimationListener(new GameResultsAnimationListener((new AnimationListenerClass() {
                @Override
                public void animationComplete() {
                    starFlashImages[2].setVisibility(View.GONE);
                }
            })));
        }
    }

    /**
     * Shows the level's bonus points with a grow, fade and tilt, or hides the text when the bonus
     * is zero.
     */
    private void showBonusPoints() {
        int bonusPoints = ToonInGameJNI.getActiveLevelBonusPoints();

        if (bonusPoints == 0) {
            bonusText.setVisibility(View.GONE);
        } else {
            NumberFormat formatter = NumberFormat.getNumberInstance();
            String bonus = formatter.format(bonusPoints);
            // The number uses the locale's grouping, so 1500 shows as "BONUS\n1,500" in an English
            // locale.
            bonusText.setText("BONUS\n" + bonus);
            bonusText.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);

            // Shrinks from double size to normal size around the text's center.
            ScaleAnimation grow = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(250);
            grow.setFillAfter(true);

            AlphaAnimation fadeAlpha = new AlphaAnimation(0, 1);
            fadeAlpha.setDuration(250);
            fadeAlpha.setFillAfter(true);

            // A rotation from -15 to -15 holds the tilt that fadeOutBonusText set, and fill-after
            // keeps it once the set ends.
            RotateAnimation rotPoints = new RotateAnimation(-15, -15);
            rotPoints.setDuration(251);
            rotPoints.setFillAfter(true);

            set.addAnimation(grow);
            set.addAnimation(fadeAlpha);
            set.addAnimation(rotPoints);

            set.setAnimationListener(new GameResultsAnimationListener(new AnimationListenerClass() {
                @Override
                public void animationComplete() {
                }
            }));
            bonusText.startAnimation(set);
        }
    }


    /**
     * Counterpart to onFinishInflate: it ends the EventBus registration and detaches the click
     * handlers.
     */
    public void clearListeners() {
        EventBus.getDefault().unregister(this);

        // Remove onTouch listeners
        menuLayout.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        storeButton.setOnClickListener(null);
        alravanButton.setOnClickListener(null);
        cardFoundPopupLayout.setOnClickListener(null);
        cardFoundCloseButton.setOnClickListener(null);
        cardFoundViewButton.setOnClickListener(null);
        specialUnlockLayout.setOnClickListener(null);
        specialUnlockButton.setOnClickListener(null);
    }

    /**
     * EventBus delivers these onEventMainThread handlers on the main thread. The boost spinner
     * popup's run button completes the retry that onNextClicked or onRetryClicked handed to it.
     */
    public void onEventMainThread(BoostSpinnerEvent event) {
        if (event.EventType == BoostSpinnerEventType.PopupRunButton) {
            performRetry();
        }
    }

    /**
     * The ability prompt's store button queues the store with tab 1 preselected and runs it
     * through applyNextState.
     */
    public void onEventMainThread(AbilityPromptToStoreButtonEvent event) {
        nextState = NextState.Store;
        MyStoreCombinedActivity.initialTab = 1;
        applyNextState();
    }

    /**
     * Clears the star detail flag when the detail view reports it is finished.
     */
    public void onEventMainThread(StarDetailFinishedEvent event) {
        starDetailPending = false;
    }

    // On a failed level the queued action runs at once; the results animation is skipped to its end.
    final void applyNextState() {
        if (!getParentActivity().getLevelSuccess()) {
            if (nextState == NextState.Continue) {
                onNextClicked();
            } else if (nextState == NextState.Retry) {
                onRetryClicked();
            } else if (nextState == NextState.Store) {
                onStoreClicked();
            } else if (nextState == NextState.AlravanBin) {
                onAlravanBinClicked();
            }
            nextState = NextState.None;
        }
        // On a won level, 300 passes the star threshold, so tickGameResults runs the queued action
        // on its next pass. updateObjectives still pulls the timer back to each unfinished row's
        // end.
        resultsTimer = 300;
    }

    /**
     * Exits without quitting the game and flags the alravan bin as the destination.
     */
    public void onAlravanBinClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Alravan Button");
        continueToNextLevel = false;
        goToStore = false;
        goToAlravanBin = true;
        // Reports the button press with whether the level was just completed.
        ToonInGameJNI.alravanBinGCButtonPressed(ToonInGameJNI.isActiveLevelJustCompleted());
        exitLayout(false);
    }

    /**
     * Leaves for the next level on a won level; on a failed level retries if the player has
     * hearts, or opens a lives offer if not.
     */
    public void onNextClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Next Button");
        MyGamePlayActivity parentActivity = getParentActivity();

        // Ignored while the buy-lives popup is up or another button action is in progress.
        // actionPending is cleared again only on the no-hearts path or by setupGameResults.
        if (!Popup.isShowing("fragment_buy_lives", parentActivity.getSupportFragmentManager()) && !actionPending) {

            actionPending = true;
            nextButton.setEnabled(false);

            // If they won the level, then exit since ZoneMap will show next level. Otherwise, launch Run Button.
            if (parentActivity.getLevelSuccess()) {
                continueToNextLevel = true;
                goToStore = false;
                goToAlravanBin = false;
                exitLayout(true);
            } else {
                resetResultFlags();

                // Check if the user has enough hearts or not
                int availableHearts = ToonInGameJNI.getNumHeartsAvailable();
                // Zero hearts opens the gift or buy-lives flow instead of retrying.
                boolean enoughHearts = availableHearts > 0;
                if (!enoughHearts) {
                    // Launch "Buy more lives" flow
                    if (GiftLivesDialogFragment.isAvailable()) {
                        GiftLivesDialogFragment gift = GiftLivesDialogFragment.newInstance();
                        gift.setCancelable(false);
                        gift.show(parentActivity.getSupportFragmentManager(), "gift_lives_dialog_fragment");
                    } else {
                        Popup.show(BuyLivesDialogFragment.newInstance(), "fragment_buy_lives", parentActivity);
                    }

                    // Clears the pending flag so the player can tap again after the lives offer.
                    actionPending = false;
                    nextButton.setEnabled(true);
                } else {
                    // Grant the user a mulligan and perform the retry/run.
                    for (int i = 0; i < 4; i++) {
                        coinTranslateAnimations[i] = null;
                    }
                    // While the boost spinner is active outside the first-time flow, the spinner
                    // popup runs instead. actionPending stays set, and the retry arrives later
                    // through the BoostSpinnerEvent handler.
                    if (AlravanJNI.isBoostSpinActive() && !isFtue) {
                        Popup.show(BoostSpinnerPopup.newInstance(), "fragment_boost_slot_popup", parentActivity);
                    } else {
                        performRetry();
                    }
                }
            }
        }
    }

    /**
     * On a won level retries when hearts are available and otherwise opens a lives offer; on a
     * failed level quits to the zone map.
     */
    public void onRetryClicked() {
        MeldelixCrashManager.leaveBreadcrumb("Game Results Retry Button");
        MyGamePlayActivity parentActivity = getParentActivity();

        if (!Popup.isShowing("fragment_buy_lives", parentActivity.getSupportFragmentManager()) && !actionPending) {

            actionPending = true;
            closeButton.setEnabled(false);

            // Clears the destination flags before either branch, so neither a retry nor a quit
            // carries a stale destination.
            resetResultFlags();

            // If they won the level, then launch retry, otherwise exit to the zone map.
            if (parentActivity.getLevelSuccess()) {

                // Check if the user has enough hearts or not
                int availableHearts = ToonInGameJNI.getNumHeartsAvailable();
                boolean enoughHearts = availableHearts > 0;
                if (!enoughHearts) {
                    // Launch "Buy more lives" flow
                    if (GiftLivesDialogFragment.isAvailable()) {
                        GiftLivesDialogFragment gift = GiftLivesDialogFragment.newInstance();
                        gift.setCancelable(false);
                        gift.show(parentActivity.getSupportFragmentManager(), "gift_lives_dialog_fragment");
                    } else {
                        Popup.show(BuyLivesDialogFragment.newInstance(), "fragment_buy_lives", parentActivity);
                    }

                    actionPending = false;
                    closeButton.setEnabled(true);
                } else {
                    // Grant the user a mulligan and perform the retry/run.
                    for (int i = 0; i < 4; i++) {
                        coinTranslateAnimations[i] = null;
                    }

                    if (AlravanJNI.isBoostSpinActive() && !isFtue) {
                        Popup.show(BoostSpinnerPopup.newInstance(), "fragment_boost_slot_popup", parentActivity);
                    } else {
                        performRetry();
                    }
                }
            } else {
                // On a failed level this button reads "quit", so it exits with no destination flag
                // set.
                exitLayout(true);
            }
        }
    }

    /**
     * Not guarded by actionPending; exitLayout runs first, then the press is reported and the
     * activity is told to open the store on return.
     */
    public void onStoreClicked() {
        continueToNextLevel = false;
        goToStore = true;
        goToAlravanBin = false;
        exitLayout(true);

        MeldelixCrashManager.leaveBreadcrumb("Game Results Store Button");

        ToonInGameJNI.alravanBinGCButtonPressed(ToonInGameJNI.isActiveLevelJustCompleted());
        getParentActivity().markForStoreInsteadOfMapOnReturn();
    }

    public boolean isCardFoundPopupShowing() {
        return cardFoundPopupLayout.getVisibility() == View.VISIBLE;
    }

    public int getGameResultsState() {
        return gameResultsState;
    }

    /**
     * All three card popup controls call this. A complete deck also opens the prize popup, and
     * tickGameResults stays paused while that popup shows.
     */
    public void dismissCardFoundPopup() {
        getParentActivity().animateViewFadeOut(cardFoundPopupLayout);
        animateCardToAlravanButton();
        if (ToonInGameJNI.isDeckComplete(ToonInGameJNI.getActiveLevelZoneId() - 1)) {
            Popup.show(CardCollectionsPrizePopup.newInstance(), "fragment_card_prize_popup", getParentActivity());
        }
    }

    public boolean isSpecialUnlockShowing() {
        return specialUnlockLayout.getVisibility() == View.VISIBLE;
    }

    public void dismissSpecialUnlock() {
        getParentActivity().animateViewFadeOut(specialUnlockLayout);
    }

    /**
     * Does the same as dismissSpecialUnlock.
     */
    public void dismissSpecialUnlockPopup() {
        getParentActivity().animateViewFadeOut(specialUnlockLayout);
    }

    /**
     * Exits only while the screen is open: states 0 and -1 mean exitLayout or performRetry already
     * ran.
     */
    public void exitIfActive() {
        if (gameResultsState > 0) {
            exitLayout(true);
        }
    }

    /**
     * Prepares the layout once after inflation and registers it with EventBus; the layout editor
     * skips all of it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            scoreObjectiveIndex = -1;

            findViews();
            loadFadeAnimations();
            setClickListeners();
            // Hides the bonus text before any results are shown.
            fadeOutBonusText();

            mainHandler = new Handler(Looper.getMainLooper());
            gameResultsState = 0;
            Log.v("gameresultstate", "onFinishInflate() set gameresultsState to 0");

            scoreObjectiveRevealed = false;

            EventBus.getDefault().register(this);
        }
    }

    public void setCurrentLevel(int level) {
        this.currentLevel = level;
    }
    
    /**
     * performRetry uses this to mark the screen closed for a retry.
     */
    public void setGameResultsState(int state) {
    	this.gameResultsState = state;
    }

    /**
     * Must be called before setupGameResults, which reads rows from this adapter.
     */
    public void setObjectivesAdapter(ObjectiveViewAdapter viewAdapter) {
        objectiveList.setAdapter(viewAdapter);
    }

    /**
     * Starts a results screen: reads the level outcome, resets rows, stars and coin views,
     * registers the receiver, grants coins and hearts, and sets gameResultsState to 2 and
     * resultsTimer to 0 for the reveal.
     */
    public void setupGameResults() {
        ToonApplication.resetGrantLifeOnCrash();

        // Re-enables both buttons that an earlier tap may have locked.
        actionPending = false;
        closeButton.setEnabled(true);
        nextButton.setEnabled(true);

        MyGamePlayActivity parentActivity = getParentActivity();

        // The pause button is disabled and the game engine paused while results show.
        parentActivity.enablePauseButton(false);
        parentActivity.pauseGameEngine();
        updateShindigInfo();
        ToonApplication.resumeHeartbeat();

        boolean firstComplete   = ToonInGameJNI.isActiveLevelFirstTimeCompleted();
        boolean completed       = ToonInGameJNI.isActiveLevelJustCompleted();
        int lastStars           = ToonInGameJNI.getActiveLevelStarsPreviouslyEarned();
        int levelId             = ToonInGameJNI.getActiveLevelId();
        int levelNum            = ToonInGameJNI.getActiveLevelOrdinal();
        isFtue                  = ToonInGameJNI.isActiveLevelFTUE();
        collectedCardType       = ToonInGameJNI.getCardTypeCollectedThisTurn();
        ToonInGameJNI.saveLevelStatuses(true);
        ToonInGameJNI.upgradeManagerPostGameUpdate();

        if (completed && ToonInGameJNI.getActiveLevelStarsJustEarned() - lastStars > 0) {
        }

        // The unlock search below only runs on a first completion, so other runs keep -1.
        unlockIndex = -1;
        if (firstComplete)
        {
            // The first unlock tied to this level wins; its good is granted here and its popup
            // shown later by tickGameResults.
            int numUnlocks = ToonInGameJNI.getNumUnlocks();
            for (int i = 0; i < numUnlocks; i++) {
                int levelReq = ToonInGameJNI.getUnlockLevelId(i);
                if (levelId == levelReq) {
                    unlockIndex = i;
                    upgradeGoodCode = ToonInGameJNI.getUpgradeGoodCode(unlockIndex);
                    ToonInGameJNI.grantGood(upgradeGoodCode);
                    break;
                }
            }

            // Experiment value 2 reports every level, 3 reports only the listed levels, and any
            // other value reports none.
            int hasOffersExperiment = AlravanExperiments.getExperiment("lt_hasoffers_levelcomplete");
            boolean isReportLevel;
            // Report the level only if it is in the configured list
            switch (hasOffersExperiment) {
                case 2:
                    isReportLevel = true;
                    break;
                case 3: {
                    // The regex split trims spaces around commas, so "5, 12,20" gives "5", "12"
                    // and "20", and each is compared with the level id as text.
                    ArrayList<String> reportingLevels = new ArrayList<String>(Arrays.asList(AlravanConfigManager.getHasOffersReportingLevels().split("\\s*,\\s*")));
                    isReportLevel = false;
                    for (int i = 0; i < reportingLevels.size(); i++) {
                        if (Integer.toString(levelId).equals(reportingLevels.get(i))) {
                            isReportLevel = true;
                            break;
                        }
                    }
                    break;
                }
                default:
                    isReportLevel = false;
                    break;
            }
            // Sets the user id and level on the MobileAppTracker instance and sends
            // "level_achieved".
            if (isReportLevel) {
                MobileAppTracker tracker = MobileAppTracker.getInstance();
                tracker.setUserId(AlravanJNI.getPid());
                tracker.setLevel(levelId);
                tracker.measureEvent("level_achieved");
            }
        }

        // Listen for friend and leaderboard data.
        IntentFilter filter = new IntentFilter();
        // The two actions the receiver reacts to.
        filter.addAction("SocialNetwork_AppUsingFriendDataLoaded");
        filter.addAction("LevelLeaderboardDataLoaded");
        // Paired with the unregister in exitLayout and performRetry.
        LocalBroadcastManager.getInstance(ToonApplication.getAppContext()).registerReceiver(resultsReceiver, filter);
        
        // Loads the leaderboard for this level; its data arriving is one of the broadcasts the
        // receiver handles.
        leaderboardLayout.load(parentActivity, ToonInGameJNI.getActiveLevelId(), "level_end");

        if (parentActivity.getLevelSuccess()) {
            nextButton.setText(AlravanLocalization.Translate("next"));
            closeButton.setText(AlravanLocalization.Translate("retry"));
        } else {

            // The list stays hidden on a failed level until advanceResultsState fades it in at
            // state 2.
            objectiveList.setVisibility(View.GONE);
            nextButton.setText(AlravanLocalization.Translate("retry"));
            closeButton.setText(AlravanLocalization.Translate("quit"));
        }

        if (parentActivity.getLevelSuccess()) {
            // A won level keeps this run's card and sets the popup ordinals; a failed level resets
            // the card collection and sets both ordinals to 0.
            ToonInGameJNI.finalizeCardCollection();
            RateMePopup.levelOrdinal = levelNum;

            if (firstComplete) {
                HatUnlockedPopup.levelOrdinal = levelNum;
            }
            else {
                HatUnlockedPopup.levelOrdinal = 0;
            }
        }
        else {
            ToonInGameJNI.resetCardCollection();
            RateMePopup.levelOrdinal = 0;
            HatUnlockedPopup.levelOrdinal = 0;
        }

        TextView headerText = findViewById(R.id.game_results_title_id);
        // The translated title is padded with a space on each side.
        headerText.setText(" " + AlravanLocalization.Translate("level_number", "level", levelNum) + " ");

        // Find the score objective, if the level has one
        scoreObjectiveIndex = -1;

        ObjectiveViewAdapter adapter = (ObjectiveViewAdapter) objectiveList.getAdapter();

        int levelTaskCount = ToonInGameJNI.getActiveLevelTaskCount();

        // Rows 0 to taskCount-1 must already exist in the adapter; each is reset to its starting
        // count and left unfinished.
        for (int i = 0; i < levelTaskCount; i++) {
            ObjectiveViewData obj = adapter.getItem(i);
            String type = ToonInGameJNI.getActiveLevelTaskType(i);
            String description = LevelTaskHelper.formatProgress(ToonInGameJNI.getActiveLevelTaskCountCompleted(i), ToonInGameJNI.getActiveLevelTaskCountRequired(i));
            obj.update(description, false, false);

            // A level task of type "Score" becomes the score row.
            if (type.compareTo("Score") == 0) {
                scoreObjectiveIndex = i;
            }
        }

        // If the score was not a valid task and the level was completed then show the optional score objective
        if (scoreObjectiveIndex == -1 && parentActivity.getLevelSuccess()) {
            scoreObjectiveIndex = levelTaskCount;
            int targetObjective = ToonInGameJNI.getActiveLevelStarThreshold(0);
            String objTaskDescription = LevelTaskHelper.getTaskDescription("Score", false);
            String label = LevelTaskHelper.formatPartialProgress(0, targetObjective, 0f);
            adapter.add(new ObjectiveViewData(objTaskDescription, label, false));
        }

        adapter.notifyDataSetChanged();


        // Reset objective and star state
        for (int i = 0; i < 3; i++) {
            // Hides every star and flash and clears the reveal flags, so animateStars starts from
            // empty.
            starLayouts[i].setVisibility(View.INVISIBLE);
            starFlashImages[i].setVisibility(View.GONE);
            starRevealed[i] = false;
        }

        // Shows the screen and preloads an interstitial ad through the activity.
        parentActivity.showGameResultsScreen(true);
        parentActivity.resetRetryState();
        parentActivity.precacheInterstitialAd();

        // Start revealing the results
        gameResultsState = 2;
        Log.v("gameresultstate", "setupGameResults() set gameresultsState to 2");

        // Reset the tick count for proper animation.
        resultsTimer = 0;
        scoreObjectiveRevealed = false;
        // Lets showCardFoundPopup run once on this screen.
        cardPopupShown = false;

        if (parentActivity.getLevelSuccess()) {
            ToonInGameJNI.grantHeartOnLevelComplete();
        }

        // The balance is read before grantCoins below, so the count-up starts from the balance
        // before this run's award.
        long coins = EconomyHelper.getCoinBalance();
        startingCoins = (int) coins;
        coinsValueText.setText(String.valueOf(coins));

        // For example, 40 coins, 2 big coins worth 10 each and 1 bag worth 50 give an award of 40
        // + 20 + 50 = 110.
        int plainCoins = ToonInGameJNI.getStatCount("CollectCoins") * 1;
        int bigCoins = ToonInGameJNI.getStatCount("CollectBigCoins") * AlravanConfigManager.getBigCoinCurrencyValue();
        int coinBags = ToonInGameJNI.getStatCount("CollectCoinBags") * AlravanConfigManager.getCoinBagCurrencyValue();
        coinAward = plainCoins + bigCoins + coinBags;

        // Set coin award text
        coinAwardText.setText("+" + NumberFormat.getNumberInstance().format(coinAward));
        // Lets updateCoinAward start the fly-in once on this screen.
        coinAnimationStarted = false;


        starsJustEarned = ToonInGameJNI.getActiveLevelStarsJustEarned();
        taskCount = ToonInGameJNI.getActiveLevelTaskCount();
        taskTypes = new String[taskCount];
        for (int i = 0; i < taskCount; i++) {
            taskTypes[i] = ToonInGameJNI.getActiveLevelTaskType(i);
        }
        earnedScore = ToonInGameJNI.getActiveLevelEarnedScore();

        // The three star values are summed; a completed level is raised to at least 1 so at least
        // one star fills.
        starProgress = ToonInGameJNI.getActiveLevelProgressTowardsStar(0, earnedScore);
        starProgress += ToonInGameJNI.getActiveLevelProgressTowardsStar(1, earnedScore);
        starProgress += ToonInGameJNI.getActiveLevelProgressTowardsStar(2, earnedScore);

        if (completed) {
            starProgress = Math.max(starProgress, 1);
        }

        if (coinAward > 0) {
            // Granted after startingCoins was read; zero awards skip the grant.
            EconomyHelper.grantCoins(coinAward, 0, getParentActivity().mFrame);
        }

        // The ability prompt is chosen only for a completed level that unlocked nothing.
        if (unlockIndex == -1 && completed) {
            abilityPromptItem = AbilityPromptPopup.getPromptItem();
        }

        // The award views stay hidden until updateCoinAward shows them.
        coinAwardImage.setVisibility(View.INVISIBLE);
        coinAwardText.setVisibility(View.INVISIBLE);
        this.storeButton.setVisibility(View.INVISIBLE);

        // Tells level sets to reset its boost selections.
        AlravanJNI.ClearSelectedBoostsVec();
        // The alravan button shows deck 0's icon, with the dim deck back as fallback; an
        // OutOfMemoryError is logged and reported.
        try {
            String srcImage = ToonInGameJNI.getDeckIconImageFileName(0);
            PatchingUtils.populateWithImage(getContext(), srcImage, alravanButton, R.drawable.deck_back_bb_dim);
        } catch (OutOfMemoryError exception) {
            Log.e(GameResultsLayout.class.getSimpleName(), exception.toString());
            MeldelixCrashManager.logHandledException(exception);
        }
    }

    /**
     * Advances the reveal by one tick. A failed level goes through advanceResultsState; a won
     * level shows the card popup first and, while no card popup is up, updates rows, stars and
     * coins, then handles unlocks, prompts and queued actions.
     */
    public void tickGameResults() {
        MyGamePlayActivity parentActivity = getParentActivity();

        if (!parentActivity.getLevelSuccess()) {
            advanceResultsState();
        } else {
            // Runs its body once per screen, then only returns.
            showCardFoundPopup();
            if (cardFoundPopupLayout.getVisibility() != View.VISIBLE && !Popup.isShowing("fragment_card_prize_popup", getParentActivity().getSupportFragmentManager())) {
                // If not showing the card found popup then:
                // * Update objectives
                // * Update coin awards
                // * Update star flashes
                // * Update other special popups when those are ready to be shown

                updateObjectives();
                // Stars grow only after updateObjectives has found the score row as the first
                // unfinished row.
                if (scoreObjectiveRevealed)
                    animateStars();

                // On a won level coins count from tick 81 to 100 against a target of 100 ticks, so
                // tick 90 shows 90 percent of the award on top of startingCoins.
                if (coinAward > 0) {
                    if (resultsTimer > pointsPerStep * 4) {
                        updateCoinAward(pointsPerStep * 5);
                    }
                }

                // The unlock popup, the ability prompt and the queued action share one branch, so
                // at most one of them runs per tick, in that order of priority.
                if (resultsTimer >= pointsPerStep * starsJustEarned) {
                    if (unlockIndex > -1) {
                        Item unlockItem = EconomyHelper.getEconomyItemToBuyGood(upgradeGoodCode);
                        if (unlockItem != null) {
                            specialUnlockText.setText(unlockItem.getName());
                            String unlockImage = EconomyHelper.parseIconFileNameFromUserData(unlockItem.getXData()) + ".png";
                            // The unlock popup shows the economy item's name and icon.
                            PatchingUtils.populateWithImage(getParentActivity(), unlockImage, specialUnlockIcon, false);
                        }
                        MyStoreCombinedActivity.unlockedGoodCode = upgradeGoodCode;
                        boolean upgradeInfirstThreeZones = ToonInGameJNI.getUpgradeInfirstThreeZones(unlockIndex);
                        // The popup fades in unless the user is in the unlock-episodes experiment
                        // and the upgrade is in the first three zones.
                        if (!AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment() || !upgradeInfirstThreeZones) {
                            parentActivity.animateViewFadeIn(specialUnlockLayout);
                        }
                        // Clearing the index lets the ability prompt or queued action run on later
                        // ticks.
                        unlockIndex = -1;
                    } else if (abilityPromptItem != null) {
                        Popup.show(AbilityPromptPopup.newInstance(abilityPromptItem), "fragment_ability_prompt", parentActivity);
                        abilityPromptItem = null;
                    } else if (nextState == NextState.Continue) {
                        onNextClicked();
                    } else if (nextState == NextState.Retry) {
                        onRetryClicked();
                    } else if (nextState == NextState.Store) {
                        onStoreClicked();
                    } else if (nextState == NextState.AlravanBin) {
                        onAlravanBinClicked();
                    }
                    // Reset on every tick past the threshold, so a choice queued later runs on the
                    // next tick.
                    nextState = NextState.None;
                }

                // Capped at 100 on this path and only advanced while no card popup is up, so
                // popups pause the reveal.
                if (resultsTimer < 100) resultsTimer++;
            }
        }
    }

    // Callback run when an animation ends
    class AnimationListenerClass {

        /**
         * Default does nothing; the anonymous subclasses override it with what to do when their
         * animation ends.
         */
        public void animationComplete() {

        }
    }

    /**
     * Adapts Animation end events to an AnimationListenerClass; start and repeat are ignored.
     */
    private class GameResultsAnimationListener implements AnimationListener {

        AnimationListenerClass listener;

        public GameResultsAnimationListener(AnimationListenerClass _listener) {
            listener = _listener;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            listener.animationComplete();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Removes a spotlight panel from menuLayout once its fade ends.
     */
    class SpotlightAnimationListener implements AnimationListener {
        View v;

        SpotlightAnimationListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            menuLayout.removeView(v);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Hides the flown deck image when its flight to the alravan button ends.
     */
    private class SlideToAlravanButtonAnimateListener implements AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            cardFoundAnimatedImage.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
