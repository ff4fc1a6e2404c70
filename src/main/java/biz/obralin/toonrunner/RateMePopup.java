/*
 * Holds one static level ordinal, shared by every instance, on top of Popup.
 */
package biz.obralin.toonrunner;

public class RateMePopup extends Popup {
    /** The level whose results asked for this popup; 0 when none did. */
    public static int levelOrdinal = 0;
}
