/*
 * A full-layout overlay. showDetail places the formatted threshold next to an anchor view using
 * screen coordinates and makes the overlay visible. Tapping anywhere on it hides it and posts
 * StarDetailFinishedEvent.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.events.StarDetailFinishedEvent;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

/**
 * The score a star needs, shown beside the star; a tap closes it.
 */
public class StarDetailLayout extends RelativeLayout {
    private TextView detailText;

    public StarDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // detailText is bound here, so showDetail works only after inflation has finished.
        detailText = findViewById(R.id.star_detail_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                EventBus.getDefault().post(new StarDetailFinishedEvent());
            }
        });
    }

    /** Shows the threshold below the anchor, or above it, moved by the offset. */
    public void showDetail(int threshold, View anchor, int[] offset, boolean above) {
        detailText.setText(AlravanLocalization.Translate("star_detail", "score", NumberFormat.getNumberInstance().format(threshold)));
        int[] xy = new int[2];
        // Screen coordinates become the text's own x and y, which line up only when this layout
        // starts at the screen origin.
        anchor.getLocationOnScreen(xy);
        detailText.setX(xy[0] + offset[0]);
        // Above, the text's height is subtracted so its bottom meets the anchor's top; below, the
        // anchor's height is added so its top meets the anchor's bottom. The text's height is 0
        // before it is laid out.
        detailText.setY(above ? xy[1] + offset[1] - detailText.getHeight() : xy[1] + offset[1] + anchor.getHeight());
        setVisibility(VISIBLE);
    }
}
