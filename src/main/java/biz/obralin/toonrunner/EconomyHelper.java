/*
 * Thin static wrappers over the Economy SDK's static balance and catalog, plus a parser for the
 * icon name kept in an item's JSON user data.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's view of the economy server: coins and the store's items.
 */
public class EconomyHelper {
    public static long getCoinBalance() {
        return Economy.coinBalance;
    }

    /** Adds the coins to the balance; the view is where the award shows. */
    public static void grantCoins(int amount, int source, View view) {
        Economy.grantCoins(amount);
    }

    /** The store item that holds the good, or null. */
    public static Item getEconomyItemToBuyGood(String goodCode) {
        for (Item item : Economy.catalog.values()) {
            // Returns the first item, in catalog order, whose goods contain the code, so an item
            // that bundles several goods can also match.
            if (item.goods.contains(goodCode)) return item;
        }
        return null;
    }

    /** The "icon" of an item's user data, without extension; empty when it has none. */
    public static String parseIconFileNameFromUserData(String xData) {
        try {
            // Malformed JSON ends in the catch below, so callers never see a JSONException.
            return new JSONObject(xData).optString("icon");
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getFirstGoodCodeInItem(String itemId) {
        Item item = Economy.getItem(itemId);
        // Null when the item is unknown or has no goods; otherwise the item's first good.
        return item == null || item.goods.isEmpty() ? null : item.goods.get(0);
    }
}
