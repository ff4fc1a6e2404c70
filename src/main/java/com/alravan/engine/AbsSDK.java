/*
 * Subclasses such as RabbitSDK override only the callbacks they act on. The overloads of
 * onShowBanner, onBuy and onShowVideo are separate methods, so overriding one leaves the others
 * empty.
 */
package com.alravan.engine;

/**
 * Receiver of the game events SDK forwards; each does nothing unless overridden.
 */
public abstract class AbsSDK {
    public void onExit() { }
    public void onRate() { }
    public void onShare() { }
    public void onGameOver() { }
    public void onGamePause() { }
    public void onGameResume() { }
    public void onGameNextLevel() { }
    public void onShowInteristitial() { }
    public void onShowBanner(int type) { }
    public void onShowBanner() { }
    public void onHideBanner() { }
    public void onShowMore() { }
    public void onShowAd(String name) { }
    public void onGameMenuHome() { }
    public void onBuy(String productId) { }
    public void onBuy(int productId) { }
    public void onShowVideo(int videoId) { }
    public void onShowVideo(String name) { }
    public void onShowVideo() { }
}
