/*
 * Event pairing a reward string with the tier it was granted for.
 */
package com.meldelix.alravan.events;

public class ShindigRewardGrantedEvent {
    public final String reward;
    public final int tier;

    public ShindigRewardGrantedEvent(String reward, int tier) {
        this.reward = reward;
        this.tier = tier;
    }
}
