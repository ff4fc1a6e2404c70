/*
 * A message-only popup; messageKey no_network drives Popup's default title, text and OK button.
 */
package biz.obralin.toonrunner;

/**
 * Tells the player this needs a network connection.
 */
public class NoNetworkPopup extends Popup {
    public NoNetworkPopup() {
        messageKey = "no_network";
    }

    public static NoNetworkPopup newInstance() {
        return new NoNetworkPopup();
    }
}
