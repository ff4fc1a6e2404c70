/*
 * Builds one TextView with two translated lines, the store tab label for initialTab and the coin
 * balance from EconomyHelper, and uses it as the whole screen. The static fields keep their values
 * across openings, since they belong to the class rather than to an instance.
 */
package com.bunny.ui;

import android.os.Bundle;
import android.widget.TextView;

import biz.obralin.toonrunner.EconomyHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.BaseActivity;

/**
 * The store. Nothing is sold here: billing is not part of this app.
 */
public class MyStoreCombinedActivity extends BaseActivity {
    static final String TAG = MyStoreCombinedActivity.class.getSimpleName();
    /** The tab the store opens on. */
    public static int initialTab = 0;
    /** The good the last results unlocked, to point out in the store. */
    public static String unlockedGoodCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        // The two translated strings are joined by a newline so both show in the single view.
        title.setText(AlravanLocalization.Translate("store_tab", "tab", initialTab) + "\n"
                + AlravanLocalization.Translate("coins", "count", EconomyHelper.getCoinBalance()));
        setContentView(title);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
