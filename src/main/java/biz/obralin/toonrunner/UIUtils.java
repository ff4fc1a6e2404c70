/*
 * Static view helpers that scale the trailing part of a label, pulse an icon once, and dim a view
 * while it is held down. setupButton and AlravanButton both rely on addPressEffect, which replaces
 * any touch listener already set on the view.
 */
package biz.obralin.toonrunner;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Shared view helpers.
 */
public class UIUtils {
    /**
     * Alpha applied on ACTION_DOWN; ACTION_UP and ACTION_CANCEL restore it to 1.
     */
    static final float PRESSED_ALPHA = 0.6f;

    /** The text with its trailing suffix drawn at the given scale: "3/12" with "/12" at 0.5. */
    public static Spannable scaleSuffix(String text, String suffix, float scale) {
        SpannableString spannable = new SpannableString(text);
        // lastIndexOf picks the final occurrence, so for "12/12" with suffix "/12" the span covers
        // indices 2 to 5. When the suffix is absent, start is -1 and the text comes back unstyled.
        int start = text.lastIndexOf(suffix);
        if (start >= 0) {
            spannable.setSpan(new RelativeSizeSpan(scale), start, start + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Pulses the icon once to draw the eye. */
    public static void animateIcon(View icon) {
        // Scales about the view's centre from 1 to 1.3. The one reverse repeat brings it back, so
        // the pulse takes 600 ms in all.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        icon.startAnimation(pulse);
    }

    /** Dims the view while it is pressed. */
    public static void addPressEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(PRESSED_ALPHA);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public static void setupButton(View button) {
        button.setClickable(true);
        addPressEffect(button);
    }
}
