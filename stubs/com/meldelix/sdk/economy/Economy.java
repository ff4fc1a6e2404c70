// Stand-in for the economy server: an in-memory coin balance and item catalog, synced in full on request.
package com.meldelix.sdk.economy;

import com.meldelix.alravan.events.EconomyFullSyncEvent;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class Economy {
    public static long coinBalance;
    public static final Map<String, Item> catalog = new LinkedHashMap<String, Item>();

    public static void grantCoins(long amount) {
        coinBalance += amount;
    }

    public static Item getItem(String itemId) {
        return catalog.get(itemId);
    }

    /** Replaces the catalog with the server's items and tells listeners a full sync finished. */
    public static void fullSync(Item... items) {
        catalog.clear();
        for (Item item : items) {
            catalog.put(item.id, item);
        }
        EventBus.getDefault().post(new EconomyFullSyncEvent());
    }

    public static void reset() {
        coinBalance = 0;
        catalog.clear();
    }
}
