// Stand-in for the economy server: an in-memory coin balance and item catalog, synced in full on request
// from the server's catalog below.
package com.meldelix.sdk.economy;

import com.meldelix.alravan.events.EconomyFullSyncEvent;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class Economy {
    public static long coinBalance;
    public static final Map<String, Item> catalog = new LinkedHashMap<String, Item>();

    /** The server's items: the shindig tiers' rewards, the level unlocks' goods and an ability. */
    static final Item[] SERVER_ITEMS = {
            new Item("reward_coins", "500 Coins", "{\"icon\":\"reward_coins\"}", "coins_500"),
            new Item("reward_lives", "3 Lives", "{\"icon\":\"reward_lives\"}", "lives_3"),
            new Item("reward_costume", "Bunny Suit", "{\"icon\":\"reward_costume\"}", "costume_bunny"),
            new Item("item_hat", "Party Hat", "{\"icon\":\"hat\"}", "hat_1"),
            new Item("item_magnet", "Magnet", "{\"icon\":\"magnet\"}", "ability_magnet")};

    public static void grantCoins(long amount) {
        coinBalance += amount;
    }

    public static Item getItem(String itemId) {
        return catalog.get(itemId);
    }

    /** Replaces the catalog with the server's items and tells listeners a full sync finished. */
    public static void fullSync() {
        catalog.clear();
        for (Item item : SERVER_ITEMS) {
            catalog.put(item.id, item);
        }
        EventBus.getDefault().post(new EconomyFullSyncEvent());
    }

    public static void reset() {
        coinBalance = 0;
        catalog.clear();
    }
}
