/*
 * A Button inflated from layout XML that installs the shared dim-on-press listener at
 * construction; setting another OnTouchListener later replaces it.
 */
package com.meldelix.alravan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import biz.obralin.toonrunner.UIUtils;

/**
 * The game's button, with the press effect.
 */
public class AlravanButton extends Button {
    public AlravanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIUtils.addPressEffect(this);
    }
}
