/*
 * Robolectric base class whose @Before method clears the static state that the app's classes and
 * the stubs would otherwise carry from one test into the next. Its helpers move the paused main
 * looper's clock forward. Tests call launch to get MainActivity past its splash and idle to let
 * posted or delayed work run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import biz.obralin.toonrunner.GameResultsLayout;
import biz.obralin.toonrunner.ToonApplication;

import com.alravan.engine.SDK;
import com.analytics.AnalyticsTracker;
import com.dalretec.runner.catrun.aventuregame.MainActivity;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.social.SocialServer;
import com.mobileapptracker.MobileAppTracker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

import nativeengine.ShadowAlravanJNI;
import nativeengine.ShadowToonInGameJNI;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts every test from fresh outside state, and runs the app's tasks and looper as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    @Before
    public void freshState() throws Exception {
        // EventBus.getDefault() builds a new bus when this static is null, so subscribers
        // registered by the previous test's activities get no more events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Background work of each AsyncTask then runs at once on the thread that executes it, so
        // no pool has to be waited for.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Puts the stub engines back to their defaults, for example pid "player-1", five hearts
        // and no active shindig.
        ShadowToonInGameJNI.reset();
        ShadowAlravanJNI.reset();
        ToonApplication.sNativeLibrariesLoaded = false;
        GameResultsLayout.resetResultFlags();
        SDK.release();
        AnalyticsTracker.events.clear();
        MobileAppTracker.reported.clear();
        MeldelixCrashManager.breadcrumbs.clear();
        Economy.reset();
        SocialServer.reset();
        StartAppAd.adsShown = 0;
        UnityAds.videosShown = 0;
        UnityAds.gameId = null;
    }

    public static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every message that is due by then,
        // including postDelayed work such as the splash shadow's progress steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the launcher activity and lets the splash run until it hands over. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // One second is past the last of the splash shadow's steps, which it posts 100 to 400 ms
        // after its progress callback is registered.
        idle(1000);
        return controller;
    }
}
