/*
 * Fieldless event class; receivers act on its type alone.
 */
package com.meldelix.alravan.events;

public class ShindigLevelsRefreshed {
}
