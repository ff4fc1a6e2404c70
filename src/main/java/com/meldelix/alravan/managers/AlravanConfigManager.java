/*
 * Parses config.json from the app's assets into one static JSONObject the first time any getter
 * runs. Each getter then answers from that object, with a built-in default for a missing key. A
 * missing, empty or unparsable file is logged and replaced by an empty object, so every getter
 * returns its default and the file is not read again.
 */
package com.meldelix.alravan.managers;

import biz.obralin.toonrunner.ToonApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Client settings, read once from the config.json asset shipped with the app.
 */
public class AlravanConfigManager {
    private static JSONObject sConfig;

    private static JSONObject config() {
        if (sConfig == null) {
            try {
                InputStream stream = ToonApplication.getAppContext().getAssets().open("config.json");
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token. An empty file makes next() throw, which the catch turns
                // into an empty config.
                sConfig = new JSONObject(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
                stream.close();
            } catch (Exception e) {
                MeldelixCrashManager.logHandledException(e);
                sConfig = new JSONObject();
            }
        }
        return sConfig;
    }

    public static int getEconomyTimeoutInSeconds() {
        return config().optInt("economy_timeout_seconds", 10);
    }

    public static String getPatcherClientAssetLocation() {
        return config().optString("patcher_client_asset_location", "/patcher/");
    }

    /** Comma-separated level ids whose first completion is reported. */
    public static String getHasOffersReportingLevels() {
        return config().optString("hasoffers_reporting_levels", "");
    }

    public static int getBigCoinCurrencyValue() {
        return config().optInt("big_coin_currency_value", 10);
    }

    public static int getCoinBagCurrencyValue() {
        return config().optInt("coin_bag_currency_value", 50);
    }
}
