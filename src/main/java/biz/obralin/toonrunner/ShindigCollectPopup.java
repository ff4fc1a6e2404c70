/*
 * Shows the reward item's name, or the raw reward id when the economy does not know the item,
 * under a title numbered by tier. Collecting dismisses the popup. It posts ShindigCollectedEvent
 * only for a costume reward or once native code reports that the shindig is over. The event
 * carries the reward id for a costume and an empty id otherwise.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.events.ShindigCollectedEvent;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

/**
 * Shows a shindig tier's granted reward. Collecting a costume, or any reward once the event is over,
 * tells the progress popup with ShindigCollectedEvent.
 */
public class ShindigCollectPopup extends Popup {
    static final String COSTUME_GOOD_PREFIX = "costume_";
    private String reward;
    private int tier;

    public static ShindigCollectPopup newInstance(String reward, int tier) {
        ShindigCollectPopup popup = new ShindigCollectPopup();
        popup.reward = reward;
        popup.tier = tier;
        return popup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Item item = Economy.getItem(reward);
        // The tier is shown one-based: tier 0 fills {tier} with 1.
        return inflatePopup(inflater, container, AlravanLocalization.Translate("shindig_collect_title", "tier", tier + 1),
                item != null ? item.getName() : reward, AlravanLocalization.Translate("collect"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        String good = EconomyHelper.getFirstGoodCodeInItem(reward);
                        // A costume is recognized by the prefix of the item's first good; an
                        // unknown item gives a null good and counts as not a costume.
                        boolean costume = good != null && good.startsWith(COSTUME_GOOD_PREFIX);
                        if (costume || ToonInGameJNI.isActiveShindigOver()) {
                            EventBus.getDefault().post(new ShindigCollectedEvent(costume ? reward : ""));
                        }
                    }
                });
    }
}
