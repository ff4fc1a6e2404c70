/*
 * A RelativeLayout with only the XML-inflation constructor, so layouts can declare it, but code
 * cannot build one from a Context alone.
 */
package com.meldelix.alravan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the game's screen layouts.
 */
public class AlravanRelativeLayout extends RelativeLayout {
    public AlravanRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
