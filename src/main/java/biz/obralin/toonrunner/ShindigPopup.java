/*
 * Helpers for shindig popups built on Popup: a loading indicator driven by an int state, an earn
 * panel filled from native shindig data and the economy, a header image chosen by shindig id, and
 * toggles for the top bar and the no-event view. The rootView-based methods need onCreateView to
 * have inflated a layout with those ids first. A getLoadingState result of 1, passed to
 * setLoadingState, spins the arrows.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.Item;

/**
 * Base of the shindig popups: the loading indicator, the tier's earn panel, the title header, the
 * top bar and the no-event state.
 */
public class ShindigPopup extends Popup {
    /** Above 0 the indicator spins; LOADING_STATE_TIMEDOUT says loading failed; anything else hides it. */
    public void setLoadingState(int state, ImageView arrows, TextView text) {
        // Any earlier rotation is stopped first, so the hidden states never keep spinning.
        arrows.clearAnimation();
        if (state > 0) {
            arrows.setVisibility(View.VISIBLE);
            arrows.startAnimation(AnimationUtils.loadAnimation(arrows.getContext(), R.anim.rotation_counterclockwise));
            text.setText(AlravanLocalization.Translate("loading"));
            text.setVisibility(View.VISIBLE);
        } else if (state == Constants.LOADING_STATE_TIMEDOUT) {
            // The timed-out state hides the arrows but keeps the text; 0 and other negative values
            // hide both.
            arrows.setVisibility(View.INVISIBLE);
            text.setText(AlravanLocalization.Translate("loading_timed_out"));
            text.setVisibility(View.VISIBLE);
        } else {
            arrows.setVisibility(View.INVISIBLE);
            text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the layout with what the tier asks and gives; returns 1 while the economy does not know
     * the tier's reward yet, else 0.
     */
    public int getLoadingState(int tier, LinearLayout layout, boolean withCollected) {
        // The layout is emptied even when 1 is returned, so a pending tier shows nothing until a
        // later call succeeds.
        layout.removeAllViews();
        Item reward = Economy.getItem(ToonInGameJNI.getShindigRewardForTier(tier));
        // No rows are added until the economy knows the item, so the goal and the reward name
        // always appear together.
        if (reward == null) return 1;
        addText(layout, AlravanLocalization.Translate("shindig_earn_goal", "count", ToonInGameJNI.getShindigGoalAtIndex(tier)));
        addText(layout, reward.getName());
        if (withCollected) {
            addText(layout, AlravanLocalization.Translate("shindig_collected", "count", ToonInGameJNI.getShindigCollectedCount()));
        }
        return 0;
    }

    private void addText(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
    }

    public void setTitleHeader(ImageView header) {
        // The header file is the shindig id plus "_header.png", taken from patched content when
        // present.
        PatchingUtils.populateWithImage(getActivity(), ToonInGameJNI.getShindigId() + "_header.png", header);
    }

    public void setTopBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        rootView.findViewById(R.id.shindig_progress_top_bar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Replaces the progress with the word that no shindig runs. */
    public void showNoEvent() {
        rootView.findViewById(R.id.shindig_progress_content).setVisibility(View.INVISIBLE);
        TextView noEvent = rootView.findViewById(R.id.shindig_progress_no_event);
        noEvent.setText(AlravanLocalization.Translate("shindig_no_event"));
        noEvent.setVisibility(View.VISIBLE);
    }
}
