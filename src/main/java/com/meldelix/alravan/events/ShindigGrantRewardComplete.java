/*
 * Empty event type whose arrival is itself the signal.
 */
package com.meldelix.alravan.events;

public class ShindigGrantRewardComplete {
}
