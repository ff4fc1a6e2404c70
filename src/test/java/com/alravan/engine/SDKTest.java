/*
 * Checks how the static SDK bridge forwards ad requests and reports connectivity. Ad calls reach
 * StartApp and Unity Ads only while a game activity holds SDK.absSDK, and destroying that activity
 * sets it to null. Finished runs alternate ad types, and isOnline reads the active network from
 * ConnectivityManager.
 */
package com.alravan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bunny.ui.MyGamePlayActivity;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

import nativeengine.ShadowToonInGameJNI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.GameTestBase;

public class SDKTest extends GameTestBase {
    @Test
    public void threeFinishedRunsShowInterstitialInterstitialVideo() {
        MyGamePlayActivity game = Robolectric.buildActivity(MyGamePlayActivity.class).setup().get();
        assertEquals(RabbitAds.STARTAPP_ADS, StartAppAd.appId);
        // These are the counts after each of three runs: the first two runs each add an
        // interstitial, and the third plays a video instead.
        int[] interstitials = new int[3], videos = new int[3];
        for (int run = 0; run < 3; run++) {
            ShadowToonInGameJNI.endRun(game, "");
            interstitials[run] = StartAppAd.adsShown;
            videos[run] = UnityAds.videosShown;
        }
        assertEquals("[1, 2, 2]", java.util.Arrays.toString(interstitials));
        assertEquals("[0, 0, 1]", java.util.Arrays.toString(videos));
    }

    @Test
    public void forwardingReachesTheAdsOnlyWhileTheGameScreenHoldsTheHandler() {
        // Before any game activity exists there is no handler, so the call is dropped and no
        // interstitial is counted.
        SDK.onShowInteristitial();
        assertEquals(0, StartAppAd.adsShown);
        ActivityController<MyGamePlayActivity> controller = Robolectric.buildActivity(MyGamePlayActivity.class).setup();
        SDK.onShowInteristitial();
        SDK.onShowVideo(3);
        assertEquals(1, StartAppAd.adsShown);
        assertEquals(1, UnityAds.videosShown);
        controller.pause().stop().destroy();
        // Destroying the activity clears the handler, so later interstitial and game-over calls
        // leave the count at 1.
        assertNull(SDK.absSDK);
        SDK.onShowInteristitial();
        SDK.onGameOver();
        assertEquals(1, StartAppAd.adsShown);
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(SDK.isOnline(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(SDK.isOnline(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(SDK.isOnline(context));
    }
}
