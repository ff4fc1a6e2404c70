/*
 * Drives the end-of-run results screen of the game activity under Robolectric and checks where
 * each button leads. Each test ends a run through ShadowToonInGameJNI, idles so the reveal
 * finishes, and clicks a button or popup button. It then inspects the static flags on
 * GameResultsLayout, the JNI shadow state, visible views and the next started activity. running is
 * forced back to true after every run, so a later false value shows that a button quit the native
 * game.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.events.AbilityPromptToStoreButtonEvent;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.social.SocialServer;

import de.greenrobot.event.EventBus;

import nativeengine.ShadowAlravanJNI;
import nativeengine.ShadowToonInGameJNI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.GameTestBase;

public class GameResultsButtonsTest extends GameTestBase {
    MyGamePlayActivity game;

    @Before
    public void openGameScreen() {
        game = Robolectric.buildActivity(MyGamePlayActivity.class).setup().get();
        // Ten collected coins is the value that makes endRun(true) a successful run; a failed run
        // overwrites it with 3.
        ShadowToonInGameJNI.stats.put("CollectCoins", 10);
        ShadowToonInGameJNI.running = true;
    }

    void endRun(boolean success) {
        if (!success) ShadowToonInGameJNI.stats.put("CollectCoins", 3);
        ShadowToonInGameJNI.endRun(game, "");
        // Reset after the run ends so tests can tell a quit, where running turns false, from a
        // button such as the alravan one that leaves the native run going.
        ShadowToonInGameJNI.running = true;
        // Five seconds covers the results reveal, so button labels and enabled states are final
        // before any click.
        idle(5000);
    }

    void click(int id) {
        game.findViewById(id).performClick();
        // Each click idles 100 ms so work posted by the button runs before the assertions.
        idle(100);
    }

    boolean showing(String tag) {
        return Popup.isShowing(tag, game.getSupportFragmentManager());
    }

    /**
     * If no fragment with this tag is showing, the lookup yields null and getDialog throws a
     * NullPointerException.
     */
    void clickPopupButton(String tag) {
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.popup_button).performClick();
        idle(100);
    }

    /**
     * A null class asserts that no activity was started; either way the game activity must be
     * finishing.
     */
    void assertLeftFor(Class<?> next) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(next == null ? null : next.getName(), started == null ? null : started.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void nextAfterASuccessContinuesToTheNextLevel() {
        endRun(true);
        assertEquals("Next", ((TextView) game.findViewById(R.id.game_results_next_button_id)).getText().toString());
        click(R.id.game_results_next_button_id);
        assertTrue(GameResultsLayout.continueToNextLevel);
        assertFalse(ShadowToonInGameJNI.running);
        assertLeftFor(null);
    }

    @Test
    public void quitAfterAFailureLeaves() {
        endRun(false);
        assertEquals("Quit", ((TextView) game.findViewById(R.id.game_results_close_button_id)).getText().toString());
        click(R.id.game_results_close_button_id);
        assertFalse(GameResultsLayout.continueToNextLevel);
        assertFalse(ShadowToonInGameJNI.running);
        assertLeftFor(null);
    }

    @Test
    public void replayWithHeartsRunsAtOnce() {
        endRun(true);
        // The results screen pauses the native ticker and hides the pause button, and replaying
        // must re-enable that button.
        assertTrue(ShadowToonInGameJNI.tickerPaused);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game_pause_button).getVisibility());
        // After a success the close button replays at once: hearts read 5, one mulligan is
        // counted, and the results layout is hidden without finishing the activity.
        click(R.id.game_results_close_button_id);
        assertEquals(5, ShadowToonInGameJNI.hearts);
        assertEquals(1, ShadowToonInGameJNI.mulligans);
        assertEquals(View.GONE, game.findViewById(R.id.game_results_layout).getVisibility());
        assertTrue(game.findViewById(R.id.game_pause_button).isEnabled());
        assertFalse(game.isFinishing());
    }

    @Test
    public void replayWithoutHeartsOffersLivesAndTheButtonWorksAgain() {
        // With no hearts the replay button opens the buy-lives popup instead of replaying. A
        // second tap while the popup is up must not stack another fragment, which the count of 1
        // checks.
        ShadowToonInGameJNI.hearts = 0;
        endRun(false);
        click(R.id.game_results_next_button_id);
        assertTrue(showing("fragment_buy_lives"));
        assertTrue(game.findViewById(R.id.game_results_next_button_id).isEnabled());
        click(R.id.game_results_next_button_id);
        assertEquals(1, game.getSupportFragmentManager().getFragments().size());

        // After the popup's button is pressed and a friend exists, the same tap offers the
        // gift-lives dialog instead, and no heart is spent.
        clickPopupButton("fragment_buy_lives");
        SocialServer.friends.add("Ann");
        click(R.id.game_results_next_button_id);
        assertTrue(showing("gift_lives_dialog_fragment"));
        assertEquals(0, ShadowToonInGameJNI.hearts);
    }

    @Test
    public void boostSpinShowsTheSpinnerOnceAndItsRunButtonReplays() {
        // boostSpin makes a failed run's replay open the boost slot popup first. Hearts stay at 5
        // until the popup's own button is pressed, which takes one (5 to 4) and hides the results.
        ShadowAlravanJNI.boostSpin = true;
        endRun(false);
        click(R.id.game_results_next_button_id);
        assertTrue(showing("fragment_boost_slot_popup"));
        click(R.id.game_results_next_button_id);
        assertEquals(1, game.getSupportFragmentManager().getFragments().size());
        assertEquals(5, ShadowToonInGameJNI.hearts);

        clickPopupButton("fragment_boost_slot_popup");
        assertEquals(4, ShadowToonInGameJNI.hearts);
        assertEquals(View.GONE, game.findViewById(R.id.game_results_layout).getVisibility());
    }

    @Test
    public void storeLeavesTheResultsForTheStore() {
        endRun(true);
        click(R.id.game_results_store_button);
        assertTrue(GameResultsLayout.goToStore);
        assertLeftFor(MyStoreCombinedActivity.class);
    }

    @Test
    public void abilityPromptStoreButtonOpensTheStoreOnTabOneAfterTheReveal() {
        // fullSync plus an already completed level 1 make the reveal end with the ability prompt,
        // whose button opens the store preset to tab 1.
        Economy.fullSync();
        ShadowToonInGameJNI.completedLevels.add(1);
        endRun(true);
        clickPopupButton("fragment_ability_prompt");
        assertEquals(1, MyStoreCombinedActivity.initialTab);
        assertLeftFor(MyStoreCombinedActivity.class);
    }

    @Test
    public void queuedStoreOnAFailedRunRunsAtOnce() {
        ShadowToonInGameJNI.stats.put("CollectCoins", 3);
        ShadowToonInGameJNI.endRun(game, "");
        // The store event is posted before any idling. On a failed run it sets goToStore at once
        // and leaves for the store within 10 ms instead of waiting for the reveal.
        EventBus.getDefault().post(new AbilityPromptToStoreButtonEvent());
        assertTrue(GameResultsLayout.goToStore);
        idle(10);
        assertLeftFor(MyStoreCombinedActivity.class);
    }

    @Test
    public void alravanButtonLeavesWithoutQuitting() {
        endRun(true);
        // The alravan button finishes the activity but leaves the native run going, unlike Next
        // and Quit.
        click(R.id.game_results_alravan_button);
        assertTrue(GameResultsLayout.goToAlravanBin);
        assertTrue(ShadowToonInGameJNI.running);
        assertLeftFor(null);
    }

    @Test
    public void backClosesTheCardPopupThenTheUnlockThenLeavesTheResults() {
        // cardThisTurn 0 makes the run end with a found card. Back is handled in layers: first the
        // card popup, then, once the reveal finishes, the special unlock panel, and only the third
        // press leaves the screen.
        ShadowToonInGameJNI.cardThisTurn = 0;
        ShadowToonInGameJNI.endRun(game, "");
        idle(500);
        game.onBackPressed();
        assertEquals(View.GONE, game.findViewById(R.id.card_found_popup_layout).getVisibility());
        idle(5000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.special_unlock_layout).getVisibility());
        game.onBackPressed();
        assertEquals(View.GONE, game.findViewById(R.id.special_unlock_layout).getVisibility());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        idle(10);
        assertLeftFor(null);
    }

    @Test
    public void tappingAStarShowsItsThresholdUntilTapped() {
        endRun(true);
        // Star 2 stands for a score of 2,000. Its detail panel closes when the panel itself is
        // tapped and never starts an activity.
        click(R.id.game_results_star_2_id);
        View detail = game.findViewById(R.id.star_detail_layout);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Score 2,000 for this star", ((TextView) game.findViewById(R.id.star_detail_text)).getText().toString());
        click(R.id.star_detail_layout);
        assertEquals(View.GONE, detail.getVisibility());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
