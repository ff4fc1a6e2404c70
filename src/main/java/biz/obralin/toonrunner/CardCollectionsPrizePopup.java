/*
 * A message-only popup whose messageKey makes Popup show the card_prize title and text with a
 * closing OK button.
 */
package biz.obralin.toonrunner;

/**
 * Shown when a run completes a card deck.
 */
public class CardCollectionsPrizePopup extends Popup {
    public CardCollectionsPrizePopup() {
        messageKey = "card_prize";
    }

    public static CardCollectionsPrizePopup newInstance() {
        return new CardCollectionsPrizePopup();
    }
}
