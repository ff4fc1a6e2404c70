/*
 * Exercises the shindig progress popup that the game activity opens: tier chests, reward grants,
 * loading and timeout states, the earn panel, and the event-over and no-event views. The fixture
 * makes a shindig active with 12 items collected and syncs the economy. Tests adjust the shadow
 * fields before open(), which shows the popup and keeps the fragment so the helpers can read its
 * rootView. Each granted reward appears in a collect popup whose button collect() presses.
 */
package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.AnalyticsTracker;
import com.bunny.ui.MyGamePlayActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.sdk.economy.Economy;

import nativeengine.ShadowAlravanJNI;
import nativeengine.ShadowToonInGameJNI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.GameTestBase;

public class ShindigProgressPopupTest extends GameTestBase {
    MyGamePlayActivity game;
    ShindigProgressPopup popup;

    @Before
    public void startShindig() {
        game = Robolectric.buildActivity(MyGamePlayActivity.class).setup().get();
        ShadowToonInGameJNI.shindigActive = true;
        ShadowToonInGameJNI.shindigCollected = 12;
        Economy.fullSync();
    }

    void open() {
        game.showShindigProgress(true);
        idle(100);
        // If the popup did not show within the 100 ms idle, popup is null and every helper below
        // throws.
        popup = (ShindigProgressPopup) game.getSupportFragmentManager().findFragmentByTag("fragment_shindig_progress");
    }

    View view(int id) {
        return popup.rootView.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        view(id).performClick();
        idle(100);
    }

    boolean showing(String tag) {
        return Popup.isShowing(tag, game.getSupportFragmentManager());
    }

    void collect() {
        ((Popup) game.getSupportFragmentManager().findFragmentByTag("fragment_shindig_collect_popup")).rootView
                .findViewById(R.id.popup_button).performClick();
        idle(100);
    }

    @Test
    public void collectingAReachedTierOpensTheChestAndShowsTheCollectPopup() {
        open();
        assertEquals("Spring Shindig", text(R.id.shindig_progress_title));
        assertEquals("Ends in 2d 3h", text(R.id.shindig_progress_time_remaining2));
        assertEquals("12", text(R.id.shindig_progress_my_score));
        // With 12 collected the first tier is reached, so its collect text shows. The analytics
        // event records the automatic open, the incomplete event and the score of 12.
        assertTrue(visible(R.id.shindig_progress_chest_collect_text1));
        assertTrue(visible(R.id.shindig_progress_prize_count2));
        assertTrue(AnalyticsTracker.events.contains(":zt221|||autopop|incomplete|12|shindig_spring|1"));

        click(R.id.shindig_progress_chest1);
        assertTrue(ShadowAlravanJNI.sounds.contains("SocialEvents/TreasureChest_01"));
        // Opening the chest takes up to 2 s. Then the grant is stored, state is saved and the
        // collect popup appears, and the tier shows a check instead of its collect text.
        idle(2000);
        assertTrue(ShadowToonInGameJNI.shindigGranted[0]);
        assertTrue(ShadowToonInGameJNI.stateSaved);
        assertTrue(showing("fragment_shindig_collect_popup"));
        assertTrue(visible(R.id.shindig_progress_prize_check1));
        assertFalse(visible(R.id.shindig_progress_chest_collect_text1));
    }

    @Test
    public void loadingIndicatorTimesOutAfterFifteenSeconds() {
        // With nothing collected the popup stays loading; after 15 s the arrows hide and a retry
        // message replaces them.
        ShadowToonInGameJNI.shindigCollected = 0;
        open();
        assertTrue(visible(R.id.shindig_progress_loading_arrows));
        idle(15000);
        assertEquals("Could not load. Try again later.", text(R.id.shindig_progress_loading_text));
        assertFalse(visible(R.id.shindig_progress_loading_arrows));
    }

    @Test
    public void offlineChestTapShowsNoNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so a chest tap shows the no-network popup and
        // grants nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        click(R.id.shindig_progress_chest1);
        assertTrue(showing("fragment_no_network"));
        assertFalse(ShadowToonInGameJNI.shindigGranted[0]);
    }

    @Test
    public void pendingGrantOpensTheChestWhenItCompletesOrTimesOut() {
        // Grants wait for the server here, and 30 collected reaches both chest 1 and chest 2. The
        // first grant is completed and its chest opens after about 2.1 s. The second is left
        // pending, so after 10 s the timeout popup shows and tier 2 stays ungranted.
        ShadowToonInGameJNI.grantsWaitForServer = true;
        ShadowToonInGameJNI.shindigCollected = 30;
        open();
        click(R.id.shindig_progress_chest1);
        assertTrue(visible(R.id.shindig_reward_loading_icon));
        ShadowToonInGameJNI.completePendingGrant();
        idle(2100);
        assertTrue(showing("fragment_shindig_collect_popup"));
        assertFalse(visible(R.id.shindig_reward_loading_icon));

        collect();
        click(R.id.shindig_progress_chest2);
        assertTrue(visible(R.id.shindig_reward_loading_icon));
        idle(10_000);
        assertTrue(showing("fragment_timeout"));
        assertFalse(visible(R.id.shindig_reward_loading_icon));
        assertFalse(ShadowToonInGameJNI.shindigGranted[1]);
    }

    @Test
    public void tierNotReachedOpensTheEarnPanelRefreshedBySync() {
        // An empty catalog leaves the earn panel loading. The next fullSync fills it with the
        // tier's goal of 25 and its reward and hides the loading text, and a tap on the
        // transparent backdrop closes the panel.
        Economy.catalog.clear();
        open();
        click(R.id.shindig_progress_chest2);
        assertTrue(visible(R.id.shindig_progress_earn_back));
        assertEquals("Loading…", text(R.id.shindig_progress_loading_text));
        Economy.fullSync();
        LinearLayout earn = (LinearLayout) view(R.id.shindig_progress_earn_linearlayout);
        assertEquals("Collect 25 to earn", ((TextView) earn.getChildAt(0)).getText().toString());
        assertEquals("3 Lives", ((TextView) earn.getChildAt(1)).getText().toString());
        assertFalse(visible(R.id.shindig_progress_loading_text));

        click(R.id.shindig_progress_earn_transparent);
        assertFalse(visible(R.id.shindig_progress_earn_back));
    }

    @Test
    public void completeEventShowsEventOverAndCollectsEachTierInTurn() {
        // With 50 collected the event is complete, and the event-over button replaces the top bar
        // and close button. Opening chest 1 chains through the tiers one collect at a time. The
        // last collect unlocks the costume, opens CostumeActivity and shows the no-event view, and
        // the event-over button brings the bars back.
        ShadowToonInGameJNI.shindigCollected = 50;
        open();
        assertTrue(visible(R.id.shindig_event_over_button));
        assertFalse(visible(R.id.shindig_progress_top_bar));
        assertFalse(visible(R.id.shindig_progress_close_button));

        click(R.id.shindig_progress_chest1);
        idle(2000);
        collect();
        idle(2100);
        assertTrue(ShadowToonInGameJNI.shindigGranted[1]);
        collect();
        idle(2100);
        collect();
        assertEquals("lt.costume_bunny", ShadowToonInGameJNI.unlockedCostumeId);
        assertEquals(CostumeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(visible(R.id.shindig_progress_no_event));

        click(R.id.shindig_event_over_button);
        assertTrue(visible(R.id.shindig_progress_top_bar));
        assertTrue(visible(R.id.shindig_progress_close_button));
    }

    @Test
    public void expiredOrMissingEventShowsNoEvent() {
        // An expired event and an inactive one both show the no-event view in place of the
        // content.
        ShadowToonInGameJNI.shindigExpired = true;
        ShadowToonInGameJNI.shindigCollected = 5;
        open();
        assertTrue(visible(R.id.shindig_progress_no_event));
        assertFalse(visible(R.id.shindig_progress_content));

        popup.dismiss();
        idle(100);
        ShadowToonInGameJNI.shindigActive = false;
        open();
        assertTrue(visible(R.id.shindig_progress_no_event));
    }

    @Test
    public void closingAfterTheEventEndedClearsIt() {
        // Dismissing the popup after an expired event clears the active flag; the tier granted
        // along the way is at index 2.
        ShadowToonInGameJNI.shindigExpired = true;
        open();
        collectTierAndClose();
        assertFalse(ShadowToonInGameJNI.shindigActive);
        assertTrue(ShadowToonInGameJNI.shindigGranted[2]);
    }

    private void collectTierAndClose() {
        click(R.id.shindig_progress_chest1);
        idle(2000);
        ((Popup) game.getSupportFragmentManager().findFragmentByTag("fragment_shindig_collect_popup")).dismiss();
        popup.dismiss();
        idle(100);
    }
}
