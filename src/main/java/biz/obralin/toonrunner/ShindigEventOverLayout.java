/*
 * After inflation, wires the over-button to hide this whole layout and post
 * ShindigEventOverCloseEvent, leaving what follows to the event's subscribers.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.events.ShindigEventOverCloseEvent;

import de.greenrobot.event.EventBus;

/**
 * Says the shindig is over; its button closes it.
 */
public class ShindigEventOverLayout extends RelativeLayout {
    public ShindigEventOverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button must be among the inflated children; if findViewById returns null, setting
        // the listener throws.
        findViewById(R.id.shindig_event_over_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                EventBus.getDefault().post(new ShindigEventOverCloseEvent());
            }
        });
    }
}
