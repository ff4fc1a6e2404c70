/*
 * Shows the boost spinner title and text with a run button. Tapping it dismisses the popup and
 * posts a BoostSpinnerEvent of type PopupRunButton; starting the run is left to whatever
 * subscribes to that event.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.events.BoostSpinnerEvent;
import com.meldelix.alravan.events.BoostSpinnerEvent.BoostSpinnerEventType;

import de.greenrobot.event.EventBus;

/**
 * The boost spinner shown before a replay; its run button starts the run.
 */
public class BoostSpinnerPopup extends Popup {
    public static BoostSpinnerPopup newInstance() {
        return new BoostSpinnerPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePopup(inflater, container, AlravanLocalization.Translate("boost_spinner_title"),
                AlravanLocalization.Translate("boost_spinner_text"), AlravanLocalization.Translate("run"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal comes first, so the event's subscribers run only after this
                        // popup's removal has been requested.
                        dismiss();
                        EventBus.getDefault().post(new BoostSpinnerEvent(BoostSpinnerEventType.PopupRunButton));
                    }
                });
    }
}
