package biz.obralin.toonrunner;

import android.content.Context;
import android.widget.ImageView;

import com.meldelix.alravan.managers.AlravanConfigManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images that patches may replace: from the dynamic content folder when the file is there,
 * else from the assets shipped with the app.
 */
public class PatchingUtils {
    public static void populateWithImage(Context context, String fileName, ImageView view) {
        populateWithImage(context, fileName, view, 0, true);
    }

    public static void populateWithImage(Context context, String fileName, ImageView view, int placeholderResId) {
        populateWithImage(context, fileName, view, placeholderResId, true);
    }

    public static void populateWithImage(Context context, String fileName, ImageView view, boolean fade) {
        populateWithImage(context, fileName, view, 0, fade);
    }

    static void populateWithImage(Context context, String fileName, ImageView view, int placeholderResId, boolean fade) {
        // The configured location is appended to the files path as a plain string, so it must
        // start with a separator for the two parts to join into a proper directory.
        File patched = new File(context.getFilesDir().getAbsolutePath() + AlravanConfigManager.getPatcherClientAssetLocation(), fileName);
        RequestCreator request = patched.exists() ? Picasso.with(context).load(patched)
                : Picasso.with(context).load("file:///android_asset/" + fileName);
        // A placeholder id of 0 means none; Android never assigns 0 to a resource.
        if (placeholderResId != 0) request.placeholder(placeholderResId);
        if (!fade) request.noFade();
        request.into(view);
    }
}
