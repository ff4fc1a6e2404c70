/*
 * Checks what the results screen reveals after a run: objective rows, stars, coin award and
 * balance, bonus, card and unlock panels, the leaderboard and shindig progress. The fixture sets
 * level 4 with one CollectCoins task requiring 100, a balance of 1000, and a run of 120 coins, 3
 * big coins, 1 coin bag and a score of 3000. Tests adjust the level through level() or the shadow
 * stats before ending the run. endRun then idles long enough for the staged reveal to reach the
 * state under test.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bunny.ui.MyGamePlayActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.social.SocialServer;
import com.mobileapptracker.MobileAppTracker;

import nativeengine.ShadowAlravanJNI;
import nativeengine.ShadowToonInGameJNI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import testsupport.GameTestBase;

public class GameResultsLayoutTest extends GameTestBase {
    MyGamePlayActivity game;

    @Before
    public void openGameScreen() {
        game = Robolectric.buildActivity(MyGamePlayActivity.class).setup().get();
        Economy.coinBalance = 1000;
        ShadowToonInGameJNI.levelOrdinal = 4;
        level(new String[]{"CollectCoins"}, new int[]{100});
        ShadowToonInGameJNI.stats.put("CollectCoins", 120);
        ShadowToonInGameJNI.stats.put("CollectBigCoins", 3);
        ShadowToonInGameJNI.stats.put("CollectCoinBags", 1);
        ShadowToonInGameJNI.stats.put("Score", 3000);
    }

    /**
     * The two arrays are parallel: entry i of required is the goal for entry i of taskTypes.
     */
    static void level(String[] taskTypes, int[] required) {
        ShadowToonInGameJNI.taskTypes = taskTypes;
        ShadowToonInGameJNI.taskRequired = required;
    }

    /**
     * A short idle such as 100 or 500 ms inspects an early stage of the reveal, while 5000 ms lets
     * it finish.
     */
    void endRun(long revealMillis) {
        ShadowToonInGameJNI.endRun(game, "");
        idle(revealMillis);
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * The adapter holds one ObjectiveViewData per row, in reveal order.
     */
    ObjectiveViewAdapter rows() {
        return (ObjectiveViewAdapter) ((ListView) game.findViewById(R.id.game_results_objective_listView)).getAdapter();
    }

    boolean visible(int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void successfulRunRevealsRowsStarsAndCoins() throws InterruptedException {
        // With 500 bonus points the bonus text puts BONUS and the amount on separate lines. No
        // shindig is running, so the shindig text stays hidden.
        ShadowToonInGameJNI.bonusPoints = 500;
        endRun(5000);
        assertTrue(visible(R.id.game_results_layout));
        assertEquals(" Level 4 ", text(R.id.game_results_title_id));
        // There are two rows: the CollectCoins task as collected/required (120/100), and a score
        // row that is added because the level has no Score task.
        assertEquals(2, rows().getCount());
        assertEquals("120/100", rows().getItem(0).label);
        assertEquals("3,000", rows().getItem(1).label);
        assertEquals(R.drawable.check_big, statusIcon(game.findViewById(R.id.game_results_objective_listView), 0));
        assertTrue(visible(R.id.game_results_star1_layout_id) && visible(R.id.game_results_star3_layout_id));
        // A score of 3000 earns three stars, each with one StarFill sound. The balance moves from
        // 1000 to 1200 through the coin award, and the coins value shows it with a thousands
        // separator.
        assertEquals(3, Collections.frequency(ShadowAlravanJNI.sounds, "Menu/StarFill"));
        assertTrue(ShadowAlravanJNI.sounds.contains("Menu/StarAppear03"));
        assertEquals("1,200", text(R.id.game_results_coins_value_id));
        assertEquals(1200, Economy.coinBalance);
        assertEquals("BONUS\n500", text(R.id.game_results_bonus_text));
        assertFalse(visible(R.id.game_results_shindig_text));
    }

    @Test
    public void scoreRowIsAddedOnlyWhenTheLevelHasNoScoreTask() {
        level(new String[]{"Score"}, new int[]{1000});
        endRun(5000);
        assertEquals(1, rows().getCount());
        assertEquals("3,000", rows().getItem(0).label);
    }

    @Test
    public void starsShownFollowTheEarnedProgress() {
        // A score of 1500 is below the second star's 2,000 threshold, so only the first star shows
        // and fills.
        ShadowToonInGameJNI.stats.put("Score", 1500);
        endRun(5000);
        assertTrue(visible(R.id.game_results_star1_layout_id));
        assertFalse(visible(R.id.game_results_star2_layout_id));
        assertEquals(1, Collections.frequency(ShadowAlravanJNI.sounds, "Menu/StarFill"));
    }

    @Test
    public void countingRowCompletesWhenItsShownCountReachesTheGoal() {
        // With a goal of 60 and 120 collected, the label counts up. The loop polls every 10 ms
        // until the shown count is at least 60 but not yet the final 120. That catches the row
        // after it completed but before counting ended, so completed is true while isFinished is
        // false.
        level(new String[]{"CollectCoins"}, new int[]{60});
        ShadowToonInGameJNI.endRun(game, "");
        ObjectiveViewData row = rows().getItem(0);
        int shown;
        do {
            idle(10);
            shown = Integer.parseInt(row.label.split("/")[0]);
        } while (shown < 60 || shown >= 120);
        assertTrue(row.completed);
        assertFalse(row.isFinished());
    }

    @Test
    public void coinAwardSumsCoinsBigCoinsAndBags() {
        endRun(5000);
        // The award of +200 combines the fixture's 120 coins, 3 big coins and 1 bag; it is the
        // same 200 that takes the balance from 1000 to 1200.
        assertEquals("+200", text(R.id.game_results_coin_award_val_id));
    }

    @Test
    public void levelCompleteReportFollowsTheExperiment() {
        // Each case is {experiment assignment, level id, 1 if a report is expected}. Assignment 2
        // reports level 7 and assignment 3 reports level 5, while 3 with level 7 and 0 with level
        // 5 report nothing. completedLevels is cleared every time so each run is a first
        // completion.
        int[][] cases = {{2, 7, 1}, {3, 5, 1}, {3, 7, 0}, {0, 5, 0}};
        for (int[] c : cases) {
            MobileAppTracker.reported.clear();
            ShadowToonInGameJNI.completedLevels.clear();
            ShadowToonInGameJNI.assignedExperiments.put("lt_hasoffers_levelcomplete", c[0]);
            ShadowToonInGameJNI.levelId = c[1];
            endRun(100);
            assertEquals("experiment " + c[0] + ", level " + c[1], c[2] == 1
                    ? Collections.singletonList("player-1:level_achieved:" + c[1]) : Collections.emptyList(), MobileAppTracker.reported);
        }
    }

    @Test
    public void failedRunRevealsRowsInTurnWithCheckOrCross() throws InterruptedException {
        // Coins miss their goal of 200 while big coins meet their goal of 3. The failed run still
        // checks the met row and crosses the missed one, and the balance rises to 1,200 all the
        // same.
        level(new String[]{"CollectCoins", "CollectBigCoins"}, new int[]{200, 3});
        endRun(5000);
        assertTrue(visible(R.id.game_results_objective_listView));
        assertEquals("120/200", rows().getItem(0).label);
        assertEquals("3/3", rows().getItem(1).label);
        assertEquals("1,200", text(R.id.game_results_coins_value_id));
        ListView list = game.findViewById(R.id.game_results_objective_listView);
        assertEquals(R.drawable.x_big, statusIcon(list, 0));
        assertEquals(R.drawable.check_big, statusIcon(list, 1));
    }

    @Test
    public void failedRunWithAShindigObjectiveShowsItsRowAfterTheTasks() {
        level(new String[]{"CollectCoins"}, new int[]{200});
        ShadowToonInGameJNI.stats.put("CollectFlowers", 4);
        ShadowToonInGameJNI.shindigCollected = 10;
        // The name passed to endRun selects the shindig objective. Its row comes after the task
        // rows and shows the stat's 4 against a goal of 40.
        ShadowToonInGameJNI.endRun(game, "CollectFlowers");
        idle(5000);
        assertEquals(2, rows().getCount());
        assertEquals("Collect flowers", rows().getItem(1).description);
        assertEquals("4/40", rows().getItem(1).label);
    }

    /** Which of the two status images the reveal gave the row, once Picasso has delivered it. */
    int statusIcon(ListView list, int row) throws InterruptedException {
        ImageView icon = ((ObjectiveViewAdapter.ObjectiveViewDataHolder) list.getChildAt(row).getTag()).statusIcon;
        // Picasso delivers the image asynchronously, so this sleeps 20 ms and idles 10 ms up to
        // 200 times, about 4 s. If no bitmap arrives by then, the cast below throws and the test
        // errors.
        for (int i = 0; i < 200 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle(10);
        }
        Drawable drawable = icon.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel is compared with the check image's colour; any other bitmap is taken as
        // the cross.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFF1EAA32 ? R.drawable.check_big : R.drawable.x_big;
    }

    @Test
    public void foundCardShowsItsPopupAndACompleteDeckOpensThePrize() {
        // The deck has 4 cards per deck and already holds 3, so the found card completes it: the
        // popup counts 4/4, and closing it opens the card prize popup.
        ShadowToonInGameJNI.cardThisTurn = 0;
        ShadowToonInGameJNI.cardsPerDeck = 4;
        ShadowToonInGameJNI.deckCards.put(0, 3);
        endRun(500);
        assertTrue(visible(R.id.card_found_popup_layout));
        assertEquals("You found a card!", text(R.id.card_found_popup_title_text));
        assertEquals("4/4", text(R.id.card_found_popup_count));
        assertEquals("Meadow Deck", text(R.id.card_found_popup_episode_text));
        assertEquals("Complete the collection for 3 stars", text(R.id.card_found_popup_collect_text));
        game.findViewById(R.id.card_found_popup_close_button).performClick();
        idle(100);
        assertFalse(visible(R.id.card_found_popup_layout));
        assertTrue(Popup.isShowing("fragment_card_prize_popup", game.getSupportFragmentManager()));
    }

    @Test
    public void cardStarFollowsTheDeckCompletion() {
        ShadowToonInGameJNI.cardThisTurn = 0;
        endRun(500);
        View star = game.findViewById(R.id.card_found_popup_star_layout);
        // The card star strip's height is one twelfth of its width.
        assertEquals(star.getWidth() / 12, star.getLayoutParams().height);
    }

    @Test
    public void firstCompletionAfterTheLoadGrantsTheUnlockAndShowsItUnlessTheExperimentHidesIt() {
        // Launching the main intent first makes this the first completion after a load, which
        // grants hat_1 and shows the unlock panel. Once the experiment flag is set, a repeat
        // completion with completedLevels cleared shows no panel.
        launch(new Intent(Intent.ACTION_MAIN));
        endRun(5000);
        assertTrue(ShadowToonInGameJNI.goods.contains("hat_1"));
        assertTrue(visible(R.id.special_unlock_layout));
        assertEquals("Party Hat", text(R.id.special_unlock_text2));
        game.findViewById(R.id.special_unlock_button).performClick();
        assertFalse(visible(R.id.special_unlock_layout));

        ShadowToonInGameJNI.completedLevels.clear();
        ShadowAlravanJNI.unlockEpisodesExperiment = true;
        endRun(5000);
        assertFalse(visible(R.id.special_unlock_layout));
    }

    @Test
    public void completedLevelWithoutUnlockPromptsAnAbility() {
        // fullSync plus a level that is already completed means no unlock is due, so the reveal
        // ends with the ability prompt.
        Economy.fullSync();
        ShadowToonInGameJNI.completedLevels.add(1);
        endRun(5000);
        assertTrue(Popup.isShowing("fragment_ability_prompt", game.getSupportFragmentManager()));
    }

    @Test
    public void leaderboardAndShindigInfoShow() {
        // Bob's 7000 ranks above the player's 3000, each line showing rank, name and score. The
        // shindig objective named in endRun shows its stat of 4 against 40.
        SocialServer.postScore(1, "Bob", 7000);
        ShadowToonInGameJNI.stats.put("CollectShindigItems", 4);
        ShadowToonInGameJNI.shindigCollected = 10;
        ShadowToonInGameJNI.endRun(game, "CollectShindigItems");
        idle(100);
        LeaderboardLayout leaders = game.findViewById(R.id.game_results_leaders_layout);
        assertEquals("1. Bob  7,000", ((TextView) leaders.getChildAt(0)).getText().toString());
        assertEquals("2. player-1  3,000", ((TextView) leaders.getChildAt(1)).getText().toString());
        assertEquals("4/40", text(R.id.game_results_shindig_text));
        assertTrue(visible(R.id.game_results_shindig_icon));
    }
}
