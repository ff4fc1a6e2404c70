/*
 * A message-only popup; messageKey timeout drives Popup's default title, text and OK button.
 */
package biz.obralin.toonrunner;

/**
 * Tells the player the server did not answer in time.
 */
public class TimeoutPopup extends Popup {
    public TimeoutPopup() {
        messageKey = "timeout";
    }

    public static TimeoutPopup newInstance() {
        return new TimeoutPopup();
    }
}
