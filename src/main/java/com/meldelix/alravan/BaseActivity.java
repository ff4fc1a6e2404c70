/*
 * Abstract FragmentActivity base that makes each screen supply a tag and keeps the menu music on
 * unless a screen overrides it.
 */
package com.meldelix.alravan;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the game's activities.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected abstract String getTag();

    /** Whether the menu music plays while this screen shows. */
    public boolean shouldPlayBackgroundMusic() {
        return true;
    }
}
