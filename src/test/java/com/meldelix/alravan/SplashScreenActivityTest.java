/*
 * Tests the launch screen, MainActivity used as a SplashScreenActivity, from load to the screen it
 * hands off to. Most tests start it through the base class's launch with an intent. They then read
 * the next started activity, the preferences file that also holds the player id, analytics events
 * and the values the JNI shadows record. A normal launch opens the game screen and finishes. A
 * destination intent, a forced upgrade, a crash marker or notification data change what happens
 * along the way.
 */
package com.meldelix.alravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import biz.obralin.toonrunner.ToonApplication;

import com.analytics.AnalyticsTracker;
import com.bunny.ui.MyGamePlayActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.dalretec.runner.catrun.aventuregame.MainActivity;
import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.core.util.ClientIdUtil;

import nativeengine.ShadowAlravanJNI;
import nativeengine.ShadowToonInGameJNI;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.GameTestBase;

public class SplashScreenActivityTest extends GameTestBase {
    /**
     * This is the same preferences file SocialNetworkManager reads the player id from, named by a
     * string resource.
     */
    private static SharedPreferences preferences() {
        Context context = ToonApplication.getAppContext();
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private static void assertOpened(Class<?> screen, MainActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchFillsTheBarAndOpensTheGameScreen() {
        MainActivity splash = launch(new Intent()).get();
        assertOpened(MyGamePlayActivity.class, splash);
        View bar = splash.findViewById(R.id.splash_screen_bar_layout);
        // The load bar ends at the full screen width, and the final null check ensures the game
        // screen was started only once.
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, bar.getLayoutParams().width);
        assertTrue(ShadowToonInGameJNI.experimentLocalData.contains("lt_christmas_2015"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void destinationIntentIsOpenedInsteadOfTheGameScreen() {
        MainActivity splash = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SplashScreenActivity) splash).mDestinationIntent = new Intent(splash, MyStoreCombinedActivity.class);
        idle(1000);
        assertOpened(MyStoreCombinedActivity.class, splash);
    }

    @Test
    public void postLoadWorkAndOpenTrackingRun() {
        // The stored pid p42 becomes the prefix of the open and session_start events.
        preferences().edit().putString("pid", "p42").commit();
        MainActivity splash = launch(new Intent()).get();
        assertEquals("1.0", ShadowAlravanJNI.appVersion);
        assertNotNull(ShadowAlravanJNI.osVersion);
        assertEquals(Boolean.FALSE, ShadowAlravanJNI.googlePlayWasConnected);
        // After a load, the friends counter is set to -1, the sessions-since-shown counter to 1,
        // and the client id preference to android_phone.
        assertEquals(-1, preferences().getInt("alravan_friends_sessions_until_show", 0));
        assertEquals(1, preferences().getInt("mfs_sessions_since_last_shown", 0));
        assertTrue(AnalyticsTracker.events.contains("p42:open"));
        assertTrue(AnalyticsTracker.events.contains("p42:session_start"));
        assertTrue(AnalyticsTracker.events.stream().anyMatch(e -> e.contains(":zt185|")));
        assertEquals("android_phone", splash.getSharedPreferences(ClientIdUtil.PREFERENCES, Context.MODE_PRIVATE).getString(ClientIdUtil.KEY, null));
        assertTrue(ShadowAlravanJNI.appLoadStartTime > 0);
    }

    @Test
    public void holidaySplashFollowsTheExperimentThreshold() {
        launch(new Intent());
        // Without an assignment the holiday splash flag is stored as false; assignment 2 stores it
        // as true on the next launch.
        assertFalse(preferences().getBoolean("holiday_splash", true));
        ShadowToonInGameJNI.assignedExperiments.put("lt_christmas_2015", 2);
        launch(new Intent());
        assertTrue(preferences().getBoolean("holiday_splash", false));
    }

    @Test
    public void onlyStoredVolumesReachNativeAudio() {
        launch(new Intent());
        // Volumes reach native audio only when stored. With none stored both stay null, and
        // storing 0.25 for background music sends only that one.
        assertNull(ShadowAlravanJNI.bgmVolume);
        assertNull(ShadowAlravanJNI.sfxVolume);
        preferences().edit().putFloat("bgm_volume", 0.25f).commit();
        launch(new Intent());
        assertEquals(0.25f, ShadowAlravanJNI.bgmVolume, 0f);
        assertNull(ShadowAlravanJNI.sfxVolume);
    }

    @Test
    public void notificationUserDataReachesNativeCodeAndMalformedIsSkipped() {
        // The userData extra is parsed as JSON and its id is passed to native code. Malformed JSON
        // passes nothing, yet the game screen still opens.
        MainActivity splash = launch(new Intent().putExtra("userData", "{\"id\": 7}")).get();
        assertEquals(Integer.valueOf(7), ShadowAlravanJNI.notificationClicked);
        assertOpened(MyGamePlayActivity.class, splash);

        ShadowAlravanJNI.notificationClicked = null;
        splash = launch(new Intent().putExtra("userData", "{id: ")).get();
        assertNull(ShadowAlravanJNI.notificationClicked);
        assertOpened(MyGamePlayActivity.class, splash);
    }

    @Test
    public void forcedUpgradeShowsTheAlertInsteadOfTheGameAndOpensTheStorePage() {
        // A forced upgrade shows an alert instead of opening the game. Its positive button opens a
        // VIEW intent to a store URL ending in the package id, and after dismissal a pause and
        // resume shows a new alert.
        ShadowAlravanJNI.forceUpgrade = true;
        ActivityController<MainActivity> controller = launch(new Intent());
        MainActivity splash = controller.get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=" + splash.getPackageName()));

        alert.dismiss();
        controller.pause().resume();
        idle(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void crashOnLastLoadGrantsOneHeartWhileTheStoredCountAllows() {
        Context context = ToonApplication.getAppContext();
        SharedPreferences crash = context.getSharedPreferences("meldelix_crash", Context.MODE_PRIVATE);
        // A load_in_progress marker left by an interrupted load grants one heart, after which
        // hearts read 6 and shouldGrantLifeOnCrash returns false. Reloading the native libraries
        // with the marker set again grants nothing more.
        crash.edit().putBoolean("load_in_progress", true).commit();
        launch(new Intent());
        assertEquals(6, ShadowToonInGameJNI.hearts);
        assertFalse(ToonApplication.shouldGrantLifeOnCrash());

        ToonApplication.sNativeLibrariesLoaded = false;
        crash.edit().putBoolean("load_in_progress", true).commit();
        launch(new Intent());
        assertEquals(6, ShadowToonInGameJNI.hearts);
    }

    @Test
    public void coppaTracksLoginAndBackIsIgnoredWhileLoading() {
        MainActivity splash = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is ignored while loading, so the splash does not finish. The COPPA dialog logs a
        // login event and shows an alert.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.showCoppaDialogFragment();
        assertTrue(AnalyticsTracker.events.contains(":login"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
