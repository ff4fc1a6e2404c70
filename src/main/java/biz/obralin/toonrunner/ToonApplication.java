/*
 * Keeps the application context in a static field from onCreate on, so every static helper here,
 * and the game's Translate calls, depend on onCreate having run. The rest are static helpers over
 * one private SharedPreferences file: a one-shot flag to reload the game library from the APK, and
 * a counter that limits lives granted after crashes until it is reset.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.WindowManager;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.AlravanJNI;

import java.io.File;

/**
 * The application: holds the app context, the native library state and the count of lives granted
 * after crashes on load.
 */
public class ToonApplication extends Application {
    /** Set once InitializationTask has loaded the native libraries. */
    public static boolean sNativeLibrariesLoaded = false;
    static final String RELOAD_LIB_FROM_APK_KEY = "reload_toonrunner_lib_from_apk";
    static final String LIVES_GRANTED_ON_CRASH_KEY = "lives_granted_on_crash";
    /** One life per crash until a run's results show. */
    static final int MAX_LIVES_GRANTED_ON_CRASH = 1;

    /**
     * Null until onCreate runs, so getPreferences and getDisplaySize throw NullPointerException if
     * called before then.
     */
    private static Context sContext;
    private static Activity sActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(sContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static Point getDisplaySize() {
        Point size = new Point();
        ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** The activity native code works with. */
    public static void updateAndroidActivityContext(Activity activity) {
        sActivity = activity;
    }

    public static void resumeHeartbeat() {
        AlravanJNI.resumeHeartbeat();
    }

    /** True when an su binary is present. */
    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** Makes the next load take libtoonrunner from the APK again. */
    public static void enableReloadingOfToonRunnerLibFromAPK() {
        // commit writes synchronously, so the flag is on disk before any crash or restart that
        // follows.
        getPreferences().edit().putBoolean(RELOAD_LIB_FROM_APK_KEY, true).commit();
    }

    /** Read, and cleared, by the next load of the native libraries. */
    public static boolean takeReloadingOfToonRunnerLibFromAPK() {
        boolean reload = getPreferences().getBoolean(RELOAD_LIB_FROM_APK_KEY, false);
        // Removing the key right after reading it makes the flag one-shot: a second call returns
        // false.
        getPreferences().edit().remove(RELOAD_LIB_FROM_APK_KEY).commit();
        return reload;
    }

    public static boolean shouldGrantLifeOnCrash() {
        // With a maximum of 1, a count of 0 allows a life; after one increment, lives are refused
        // until resetGrantLifeOnCrash sets the count back to 0.
        return getPreferences().getInt(LIVES_GRANTED_ON_CRASH_KEY, 0) < MAX_LIVES_GRANTED_ON_CRASH;
    }

    public static void incrementLivesGrantedOnCrash() {
        // The count is read, increased by one and committed; nothing caps it here, and only
        // shouldGrantLifeOnCrash compares it with the maximum.
        getPreferences().edit().putInt(LIVES_GRANTED_ON_CRASH_KEY, getPreferences().getInt(LIVES_GRANTED_ON_CRASH_KEY, 0) + 1).commit();
    }

    public static void resetGrantLifeOnCrash() {
        getPreferences().edit().putInt(LIVES_GRANTED_ON_CRASH_KEY, 0).commit();
    }
}
