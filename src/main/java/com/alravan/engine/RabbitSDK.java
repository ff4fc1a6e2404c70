/*
 * Maps AbsSDK callbacks onto a RabbitAds built from the given activity. Game over calls showAdsNew
 * and the interstitial callback calls showInter. All three onShowVideo overloads call showVideo
 * and ignore their id or name.
 */
package com.alravan.engine;

import android.app.Activity;

/**
 * The game's SDK handler: shows ads through RabbitAds.
 */
public class RabbitSDK extends AbsSDK {
    /**
     * Tied to the constructing activity; MyGamePlayActivity creates a new handler on every
     * onCreate.
     */
    private final RabbitAds ads;

    public RabbitSDK(Activity activity) {
        ads = new RabbitAds(activity);
    }

    /** A finished run shows an ad, every third a video. */
    @Override
    public void onGameOver() {
        ads.showAdsNew();
    }

    @Override
    public void onShowInteristitial() {
        ads.showInter();
    }

    @Override
    public void onShowVideo() {
        ads.showVideo();
    }

    @Override
    public void onShowVideo(int videoId) {
        ads.showVideo();
    }

    @Override
    public void onShowVideo(String name) {
        ads.showVideo();
    }
}
