/*
 * A message-only popup: setting messageKey lets Popup's default view show the buy_lives title and
 * text with an OK button that closes it.
 */
package biz.obralin.toonrunner;

/**
 * Offered when a replay needs a heart and none is left. Lives are not sold here: billing is not part
 * of this app.
 */
public class BuyLivesDialogFragment extends Popup {
    public BuyLivesDialogFragment() {
        messageKey = "buy_lives";
    }

    public static BuyLivesDialogFragment newInstance() {
        return new BuyLivesDialogFragment();
    }
}
