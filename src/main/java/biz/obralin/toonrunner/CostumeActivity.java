/*
 * Sets a single TextView with the localized "costumes" text as the screen's whole content. getTag
 * hands BaseActivity the class's simple name.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.BaseActivity;

/**
 * The costume screen.
 */
public class CostumeActivity extends BaseActivity {
    static final String TAG = CostumeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(AlravanLocalization.Translate("costumes"));
        setContentView(title);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
