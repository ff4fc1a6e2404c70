/*
 * Shows a gift-lives message with the player's friend count filled into {count}, and an OK button
 * that only closes the popup. isAvailable lets callers skip the popup when the friend list is
 * empty.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.sdk.social.SocialServer;

/**
 * Offers to ask friends for lives when a replay needs a heart and none is left.
 */
public class GiftLivesDialogFragment extends Popup {
    /** Friends can be asked only when the player has some. */
    public static boolean isAvailable() {
        return !SocialServer.friends.isEmpty();
    }

    public static GiftLivesDialogFragment newInstance() {
        return new GiftLivesDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The count is read when the view is created, so it reflects the friend list at that
        // moment, not when isAvailable was checked.
        return inflatePopup(inflater, container, AlravanLocalization.Translate("gift_lives_title"),
                AlravanLocalization.Translate("gift_lives_text", "count", SocialServer.friends.size()),
                AlravanLocalization.Translate("ok"), dismissOnClick);
    }
}
