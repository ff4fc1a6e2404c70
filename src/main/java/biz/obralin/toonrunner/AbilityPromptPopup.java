/*
 * Finds the first catalog item whose first good is an ability, then shows it in a one-button popup
 * with its icon. The button closes the popup and posts AbilityPromptToStoreButtonEvent on the
 * default EventBus. Callers get the item from getPromptItem and pass it to newInstance before
 * showing the popup.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.events.AbilityPromptToStoreButtonEvent;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

/**
 * Suggests an ability from the store after a completed level.
 */
public class AbilityPromptPopup extends Popup {
    static final String ABILITY_GOOD_PREFIX = "ability_";
    private Item item;

    /** The first store item that holds an ability, or null. */
    public static Item getPromptItem() {
        // Catalog iteration order decides which item wins when several match. The isEmpty check
        // skips items with no goods before get(0) can fail.
        for (Item item : Economy.catalog.values()) {
            if (!item.goods.isEmpty() && item.goods.get(0).startsWith(ABILITY_GOOD_PREFIX)) return item;
        }
        return null;
    }

    public static AbilityPromptPopup newInstance(Item item) {
        AbilityPromptPopup popup = new AbilityPromptPopup();
        // onCreateView dereferences this field, so a popup built without newInstance, or with a
        // null item, fails there.
        popup.item = item;
        return popup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatePopup(inflater, container, AlravanLocalization.Translate("ability_prompt_title"), item.getName(),
                AlravanLocalization.Translate("store"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        EventBus.getDefault().post(new AbilityPromptToStoreButtonEvent());
                    }
                });
        // The icon file is the user data's icon name plus ".png". It is loaded through
        // PatchingUtils, so patched content is tried before the shipped assets.
        PatchingUtils.populateWithImage(getActivity(), EconomyHelper.parseIconFileNameFromUserData(item.getXData()) + ".png",
                rootView.findViewById(R.id.popup_image));
        return rootView;
    }
}
