/*
 * Per-star tap handler: reads the star's threshold from native code and has the results layout's
 * StarDetailLayout show it below that star.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * Tap handler for star starIndex that opens the detail for that star's score threshold.
 */
class StarDetailClickListener
        implements View.OnClickListener {
    final GameResultsLayout layout;
    final int starIndex;

    StarDetailClickListener(GameResultsLayout layout, int starIndex) {
        this.layout = layout;
        this.starIndex = starIndex;
    }

    @Override
    public void onClick(View view) {
        // starIndex also indexes layout.starLayouts, so it must lie within that array for the
        // anchor lookup.
        int starThreshold = ToonInGameJNI.getActiveLevelStarThreshold(this.starIndex);
        StarDetailLayout starDetailLayout = this.layout.findViewById(R.id.star_detail_layout);
		// Half the display-to-layout height gap. For example, 1920 and 1800 give an offset of -60.
		int heightDifference = ToonApplication.getDisplaySize().y - this.layout.getHeight();
        // The negated offset moves the detail up, and false places it below the anchor.
        starDetailLayout.showDetail(starThreshold, this.layout.starLayouts[this.starIndex], new int[]{0, -(heightDifference / 2)}, false);
    }
}
