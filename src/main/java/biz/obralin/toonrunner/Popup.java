/*
 * Base DialogFragment for the game's popups. Subclasses either set messageKey and rely on the
 * default onCreateView, which builds a title, text and OK button from "<key>_title" and
 * "<key>_text", or override onCreateView and call inflatePopup with their own strings and button
 * action. showPopup keeps two popups with one tag from showing. onStart applies dimBackground and
 * dimAmount to the dialog window each time the dialog starts.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * Base of the game's popups: a dialog fragment that dims what lies behind it as its fields say.
 */
public class Popup extends DialogFragment {
    protected View rootView;
    /**
     * Used only when dimBackground is true; 0.5 dims the content behind halfway.
     */
    protected float dimAmount = 0.5f;
    protected boolean dimBackground = true;
    /** Names the title and text of a popup that only tells something: "&lt;key&gt;_title", "&lt;key&gt;_text". */
    String messageKey;

    public static void show(Popup popup, String tag, FragmentActivity activity) {
        popup.show(activity.getSupportFragmentManager(), tag);
    }

    /** Shows the popup unless one with the same tag already shows or the activity is gone. */
    public static void showPopup(Popup popup, String tag, FragmentActivity activity) {
        // Only the tag is compared, so two different popups sharing a tag never both show; a null
        // activity silently drops the popup.
        if (activity != null && !isShowing(tag, activity.getSupportFragmentManager())) {
            show(popup, tag, activity);
        }
    }

    public static boolean isShowing(String tag, FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // isAdded is checked too, so a fragment still found by its tag but no longer added does
        // not block a new popup.
        return fragment != null && fragment.isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dim is reapplied on every start, so changes to the fields take effect the next time
        // the dialog starts.
        Window window = getDialog().getWindow();
        if (dimBackground) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePopup(inflater, container, AlravanLocalization.Translate(messageKey + "_title"),
                AlravanLocalization.Translate(messageKey + "_text"), AlravanLocalization.Translate("ok"), dismissOnClick);
    }

    /** Fills the plain popup layout: a title, a text and one button. */
    View inflatePopup(LayoutInflater inflater, ViewGroup container, String title, String text, String button,
                      View.OnClickListener onButton) {
        // rootView is kept so subclasses can look up more views after this returns, as
        // AbilityPromptPopup does for its image.
        rootView = inflater.inflate(R.layout.popup, container, false);
        ((TextView) rootView.findViewById(R.id.popup_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.popup_text)).setText(text);
        Button popupButton = rootView.findViewById(R.id.popup_button);
        popupButton.setText(button);
        popupButton.setOnClickListener(onButton);
        UIUtils.setupButton(popupButton);
        return rootView;
    }

    /** The button's action for popups that only close. */
    final View.OnClickListener dismissOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
