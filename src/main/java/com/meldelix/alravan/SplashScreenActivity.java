/*
 * Shows a loading bar while native game libraries initialize, then hands off to the map activity.
 * onCreate lays out the bar, subscribes to EventBus, and either shows 100% at once or starts
 * InitializationTask. A successful NativeLibrariesLoadedEvent records device facts, passes asset
 * paths and experiments to native code, and starts PostLoadTask. InitializationCompleteEvent,
 * onStart and onResume all call startMapActivity, and a flag lets only the first call proceed.
 * Each caught UnsatisfiedLinkError is logged, the library is flagged for reloading from the APK,
 * and the process is killed.
 */
package com.meldelix.alravan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import biz.obralin.ethanolaudio.ESPAndroidAudioManager;
import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.analytics.AnalyticsTracker;
import com.dalretec.runner.catrun.aventuregame.R;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.InitializationCompleteEvent;
import com.meldelix.alravan.events.NativeLibrariesLoadedEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.AlravanNotificationManager;
import com.meldelix.alravan.managers.AlravanSharedPreferences;
import com.meldelix.alravan.managers.MobileAppTrackerManager;
import com.meldelix.alravan.managers.SocialNetworkManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Locale;

public class SplashScreenActivity extends BaseActivity {
    static final String TAG = SplashScreenActivity.class.getSimpleName();
    private static final int[] ICON_FRAMES = new int[]{
            R.drawable.bar_bugs_01,
            R.drawable.bar_bugs_02,
            R.drawable.bar_bugs_03,
            R.drawable.bar_bugs_04};
    private static final int ICON_FRAME_DURATION = 200;
    final String mFallbackPlayStoreUrl = "http://play.google.com/store/apps/details?id=";
    private final String HOCKEYAPP_ID= "YOUR_HOCKEYAPP_ID";
    Intent mDestinationIntent = null;
    /**
     * The display width in pixels, read once in onCreate. The status bar image is stretched to
     * this width.
     */
    int mScreenWidth;
    /**
     * Splash screen elements
     */
    private AnimationDrawable mBugsBarAnimation;
    private ImageView mBackground;
    FrameLayout mStatusBarLayout;
    private ImageView mStatusBar;
    ImageView mStatusBarIcon;
    /**
     * Set only when native code demands an upgrade. While it is true, onResume shows the alert
     * again each time the activity returns, so the map is never reached.
     */
    private boolean mShouldForceUpgrade;
    /**
     * Becomes true when the window gains focus and false once startMapActivity begins leaving the
     * splash screen.
     */
    private boolean mAnimateIcon;
    private int mCurrentIconFrame = 0;
    /**
     * This class never resets it, so the body of startMapActivity runs at most once per activity
     * instance, even if it returns early.
     */
    private boolean mStartingMapActivity;
    private boolean mStartPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        // Initialize splash screen elements.
        mBackground = findViewById(R.id.splash_screen_background);
        mStatusBarLayout = findViewById(R.id.splash_screen_bar_layout);

        mStatusBar = findViewById(R.id.splash_screen_bar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The bar is later given exactly this pixel width. For example, a 1080-pixel-wide display
        // yields a 1080-pixel bar.
        mScreenWidth = metrics.widthPixels;

        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        layoutParams.width = mScreenWidth;
        mStatusBar.setLayoutParams(layoutParams);

        mStatusBarIcon = findViewById(R.id.splash_screen_bar_icon);
        mStatusBarIcon.setBackgroundResource(R.drawable.bar_bugs);
        // The cast relies on bar_bugs being an animation drawable. The animation is only started
        // in onWindowFocusChanged, once the view is attached to a window.
        mBugsBarAnimation = (AnimationDrawable) mStatusBarIcon
                .getBackground();

        mShouldForceUpgrade = false;

        // The bar starts at 0%. Native progress values later passed in use the same 0 to 100
        // scale, with 100f meaning complete.
        updateStatusBarPercent(0f);

        ESPAndroidAudioManager.init(ToonApplication.getAppContext());
        ConnectionManager.INSTANCE.init(ToonApplication.getAppContext());

        // Needed so the onEventMainThread handlers below receive events. The matching unregister
        // call is in onDestroy.
        EventBus.getDefault().register(this);

        Log.i(TAG, "Splash screen onCreate.");

        try {
            // When the libraries are already loaded and native initialization has finished, no
            // task is needed. The bar jumps to 100% and the map start is left to onStart and
            // onResume.
            if (ToonApplication.sNativeLibrariesLoaded && AlravanJNI.isInitializationComplete()) {
                updateStatusBarPercent(100f);
                MeldelixCrashManager.leaveBreadcrumb("Splash onCreate with Initialization Complete");
            } else {
                MeldelixCrashManager.leaveBreadcrumb("Splash onCreate with Initialization Incomplete");
                new InitializationTask().execute();
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            // A native method could not be bound. The error is recorded, the native library is
            // flagged to be reloaded from the APK on the next launch, and this process is ended.
            // The same handling is repeated in each such catch below.
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no event is delivered to an activity that
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean shouldPlayBackgroundMusic() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records a "login" event under the player id stored in shared preferences before posting the
     * dialog to the UI thread.
     */
    public void showCoppaDialogFragment() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.setPlayerId(SocialNetworkManager.getPidFromSharedPreferences());
        tracker.trackEvent("login");
        runOnUiThread(new CoppaDialogRunnable(this));
    }

    public native float getInitializationProgress();

    public native void releaseSplashScreenActivityReference();

    /**
     * Registers this activity with native code so that native code can call
     * initializationProgressCallback. It is invoked only after the libraries have reported a
     * successful load.
     */
    public native void registerInitializationProgressCallback();

    /**
     * Updates the progress bar with the native initialization progress.
     */
    public void initializationProgressCallback() {
        updateStatusBarPercent(getInitializationProgress());
    }

    public void updateStatusBarPercent(float progress) {
        // Safe to call from any thread, such as the native progress callback. runOnUiThread runs
        // the update at once when already on the UI thread, and otherwise queues it.
        runOnUiThread(new StatusBarPercentRunnable(this, progress));
    }


    @SuppressLint("NewApi")
    public void startMapActivity() {
        MeldelixCrashManager.leaveBreadcrumb("SplashScreen startMapActivity");

        // The check and the set happen together under a lock on the class object. Of the several
        // triggers (onStart, onResume and InitializationCompleteEvent), only the first gets
        // through and later calls return immediately.
        synchronized (SplashScreenActivity.class) {
            if (mStartingMapActivity) return;

            mStartingMapActivity = true;
        }

        try {
            // A forced upgrade ends the hand-off here. The flag stays set so onResume can show the
            // alert again, and because mStartingMapActivity is already true, no later call
            // retries.
            if (AlravanJNI.shouldForceUpgrade()) {
                mShouldForceUpgrade = true;
                displayForceUpgradeAlert();
                return;
            }
            if (MeldelixCrashManager.didCrashOnLastLoad() && ToonApplication.shouldGrantLifeOnCrash()) {
                // Grant a single life in-game when crash happens on load.
                Log.v(TAG, "in startMapActivity: didCrash, granting one life");
                ToonInGameJNI.grantHeartOnLevelComplete();
                ToonApplication.incrementLivesGrantedOnCrash();
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }

        // Runs before the map starts, so a tapped local notification's id reaches native code
        // first.
        handleIntent();

        // When the activity is finishing, the volumes, the holiday flag and the map start are all
        // skipped. Since the guard flag stays set, the hand-off is not attempted again by this
        // instance.
        if (!isFinishing()) {
            // Stop the loading animation.
            mAnimateIcon = false;
            mBugsBarAnimation.stop();
            Context applicationContext = ToonApplication.getAppContext();
            SharedPreferences sharedPref = applicationContext.getSharedPreferences(applicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String bgmKey = applicationContext.getString(R.string.bgm_volume_key);
            // A stored volume is applied only when its key exists. The 1.0f default is therefore
            // never used, and a missing key leaves the native volume as it is.
            if (sharedPref.contains(bgmKey)) {
                float bgmVolume = sharedPref.getFloat(bgmKey, 1.0f);
                try {
                    AlravanJNI.setBGMVol(bgmVolume);
                }
                catch (UnsatisfiedLinkError e)
                {
                    MeldelixCrashManager.logHandledException(e);
                    ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                    Process.killProcess(Process.myPid());
                    System.exit(3);
                }
            }
            String sfxKey = applicationContext.getString(R.string.sfx_volume_key);
            if (sharedPref.contains(sfxKey)) {
                float sfxVolume = sharedPref.getFloat(sfxKey, 1.0f);
                try {
                    AlravanJNI.setSFXVol(sfxVolume);
                }
                catch (UnsatisfiedLinkError e) {
                    MeldelixCrashManager.logHandledException(e);
                    ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                    Process.killProcess(Process.myPid());
                    System.exit(3);
                }
            }

            // Rewrites the holiday-splash preference on every hand-off. An experiment value of 2
            // or more sets it to true and any lower value sets it to false.
            if (AlravanExperiments.getExperiment("lt_christmas_2015") >= 2) {
                AlravanSharedPreferences.setHolidaySplash(true);
            } else {
                AlravanSharedPreferences.setHolidaySplash(false);
            }

            // The actual start is posted to the UI thread because this method can be reached from
            // event handlers as well as lifecycle callbacks.
            runOnUiThread(new StartMapRunnable(this));
        }
        else
        {
            Log.w(TAG, "Prevented showing map activity due to backgrounded app");
        }
    }

    /**
     * The "userData" extra is only read when non-empty. The id taken from it goes to native code
     * first, then to the notification manager. A JsonSyntaxException thrown while reading it is
     * logged, and the notification is skipped.
     */
    private void handleIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                String userData = extras.getString("userData");
                if (!TextUtils.isEmpty(userData)) {
                    try {
                        // Example: a userData value of {"id":7} gives notification_id 7. That
                        // value is sent to native code and then to the notification manager.
                        int notification_id = JsonParser.parseString(userData).getAsJsonObject().get("id").getAsInt();
                        try {
                            AlravanJNI.handleLocalNotificationClick(notification_id);
                        } catch (UnsatisfiedLinkError e) {
                            MeldelixCrashManager.logHandledException(e);
                            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                            Process.killProcess(Process.myPid());
                            System.exit(3);
                        }
                        AlravanNotificationManager.handleLocalNotification(notification_id);
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    public void loadExperiments()
    {
        /*
        * Grab the experiments.json file, load it into a string,
        * and pass it to the native code.
        */
        String experimentsJsonString = "";

        // Read from the APK's assets, not from downloaded content.
        String jsonPath = "experiments.json";
        try {
            InputStream stream = getAssets().open(jsonPath);

            // The whole file is read in one call into a buffer sized by available(). Any
            // exception, including a missing asset, lands in the outer catch, and native code then
            // receives no experiments at all.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            experimentsJsonString = new String(buffer);
            try {
                ToonInGameJNI.setExperimentLocalData(experimentsJsonString);
            } catch (UnsatisfiedLinkError e) {
                MeldelixCrashManager.logHandledException(e);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                Process.killProcess(Process.myPid());
                System.exit(3);
            }
            Log.v(TAG, "ExperimentsLoading: " + experimentsJsonString);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            MeldelixCrashManager.logHandledException(e);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // Don't go back while loading.
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so leaving and returning to the app still shows the upgrade alert.
        if (mShouldForceUpgrade) {
            displayForceUpgradeAlert();
        }

        // Native methods are called only after the libraries have loaded. Before that, the
        // hand-off waits for InitializationCompleteEvent instead.
        if (ToonApplication.sNativeLibrariesLoaded) {
            try {
                if (AlravanJNI.isInitializationComplete()) {
                    MeldelixCrashManager.leaveBreadcrumb("SplashScreen onStart with Initialization Complete");
                    updateStatusBarPercent(100f);
                    startMapActivity();
                }
            } catch (UnsatisfiedLinkError e) {
                MeldelixCrashManager.logHandledException(e);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                Process.killProcess(Process.myPid());
                System.exit(3);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (ToonApplication.sNativeLibrariesLoaded) {
            boolean initializationComplete = false;
            try {
                // Gives native code this activity as its current context before its state is
                // queried.
                ToonApplication.updateAndroidActivityContext(this);
                initializationComplete = AlravanJNI.isInitializationComplete();
            } catch (UnsatisfiedLinkError e) {
                MeldelixCrashManager.logHandledException(e);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                Process.killProcess(Process.myPid());
                System.exit(3);
            }
            // This call and the one in onResume can both fire in a single start-up. The guard in
            // startMapActivity turns the later call into a no-op.
            if (initializationComplete)
                startMapActivity();
        }
    }

    @Override
    protected void onStop() {
        // Stopped when the activity is no longer visible. It starts again in onWindowFocusChanged
        // once focus returns.
        mBugsBarAnimation.stop();

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Starting the animation here rather than in onCreate ensures the drawable is attached
            // to a window, which AnimationDrawable needs in order to run.
            mBugsBarAnimation.start();
            mAnimateIcon = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void onEventMainThread(NativeLibrariesLoadedEvent event) {
        MeldelixCrashManager.leaveBreadcrumb("NativeLibrariesLoadedEvent: " + (event.successful ? "true" : "false"));
        // After a failed load, nothing else runs in this handler. No paths are set, no progress
        // callback is registered and PostLoadTask is not started, so the splash screen stays up.
        if (!event.successful) {
            return;
        }

        try {
            ToonApplication.updateAndroidActivityContext(this);
            ToonApplication.resumeHeartbeat();
        } catch (UnsatisfiedLinkError e) {
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }

        ApplicationInfo appInfo = getApplicationInfo();
        boolean isRooted = ToonApplication.isRooted();
        // An APK source path outside /data/ is counted as installed on external storage. The same
        // test drives the breadcrumb below.
        boolean installedOnSDCard = !appInfo.sourceDir.startsWith("/data/");
        // Both flags are reported as counts of 1 or 0.
        AlravanTrackConstants.ztCount(183, isRooted ? 1 : 0);
        AlravanTrackConstants.ztCount(184, installedOnSDCard ? 1 : 0);
        if (isRooted)
            MeldelixCrashManager.leaveBreadcrumb("Possibly rooted");

        if (appInfo.sourceDir.startsWith("/data/"))
            MeldelixCrashManager.leaveBreadcrumb("Installed on internal storage");
        else
            MeldelixCrashManager.leaveBreadcrumb("Installed on SD card");

        // Track total RAM if possible
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) ToonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes and is converted to whole MiB by integer division. For example,
            // 3,221,225,472 bytes gives 3072. It is read only on API 16 and later, where the field
            // exists.
            AlravanTrackConstants.ztCount(185, (int) (memoryInfo.totalMem / (1024 * 1024)));
        }

        String adPID = SocialNetworkManager.getPidFromSharedPreferences();
        MobileAppTrackerManager.initialize(getApplicationContext());
        MobileAppTrackerManager.setReferralSources(this);

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.setPlayerId(adPID);
        tracker.trackEvent("open");

        try {
            Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            bundle.getString("com.facebook.sdk.ApplicationId");
        }catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            MeldelixCrashManager.logHandledException(e);
        }

        try {
            AlravanJNI.setClientIdByBool(AlravanTrackConstants.isTablet());
            // The client id is chosen natively from the tablet flag and then copied into
            // ClientIdUtil, so the Java side uses the same id.
            ClientIdUtil.setClientId(this, AlravanJNI.getClientId());
            AlravanJNI.setAppLoadStartTime();

            ToonInGameJNI.setAssetManager(getAssets());
            ToonInGameJNI.setAppDataPath(getFilesDir().getAbsolutePath());
            // Dynamic content lives under the app's private files directory, in the sub-path the
            // config manager supplies, next to the plain app data path set above.
            ToonInGameJNI.setDynamicContentPath(getFilesDir().getAbsolutePath() + AlravanConfigManager.getPatcherClientAssetLocation());

            // Runs after the asset manager and both paths have been set. The experiments are
            // loaded after this step.
            ToonInGameJNI.AssetVersionManagerInit();
            loadExperiments();
            AlravanTrackConstants.sessionStartZTrack();
        } catch (UnsatisfiedLinkError e) {
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }
        // Registered only after the native setup above has succeeded, so progress callbacks start
        // after this point.
        registerInitializationProgressCallback();

        new PostLoadTask().execute();
    }

    /**
     * Further completion events are harmless because of the guard in startMapActivity.
     */
    public void onEventMainThread(InitializationCompleteEvent event) {
        startMapActivity();
    }

    private void displayForceUpgradeAlert() {
        runOnUiThread(new ForceUpgradeAlertRunnable(this));
    }

    /**
     * Passes the OS release string, the app's versionName and the locale's country code to native
     * code. A missing package info skips only the version. The country code is an empty string
     * when the locale has no country.
     */
    static void initializeForceUpgradeParams() {
        String clientOSVersion = Build.VERSION.RELEASE;
        try {
            AlravanJNI.setClientOSVersion(clientOSVersion);
        }
        catch (UnsatisfiedLinkError e) {
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }

        PackageManager packageManager = ToonApplication.getAppContext().getPackageManager();
        String packageName = ToonApplication.getAppContext().getPackageName();

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            try
            {
                AlravanJNI.setUserAppVersion(packageInfo.versionName);
            }
            catch (UnsatisfiedLinkError e)
            {
                MeldelixCrashManager.logHandledException(e);
                ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
                Process.killProcess(Process.myPid());
                System.exit(3);
            }
        }

        Locale locale = ToonApplication.getAppContext().getResources().getConfiguration().locale;
        String countryCode = locale.getCountry();
        try
        {
            AlravanJNI.setUserCountry(countryCode);
        }
        catch (UnsatisfiedLinkError e)
        {
            MeldelixCrashManager.logHandledException(e);
            ToonApplication.enableReloadingOfToonRunnerLibFromAPK();
            Process.killProcess(Process.myPid());
            System.exit(3);
        }
    }

    public static void setGooglePlayConnectionStatus() {
        Context applicationContext = ToonApplication.getAppContext();
        SharedPreferences sharedPref = applicationContext.getSharedPreferences(applicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String gplayConnectedKey = applicationContext.getString(R.string.google_play_was_connected_key);
        // Only a stored int of exactly 1 means connected. Any other stored value, or a missing
        // key, reports false. For example, a stored 0 gives false and a stored 1 gives true.
        if (sharedPref.contains(gplayConnectedKey)) {
            int playerIsConnected = sharedPref.getInt(gplayConnectedKey, 0);
            if (playerIsConnected == 1) {
                AlravanJNI.setGooglePlayWasConnected(true);
            } else {
                AlravanJNI.setGooglePlayWasConnected(false);
            }
        } else {
            AlravanJNI.setGooglePlayWasConnected(false);
        }
    }

    static void incrementSessions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // A missing key counts as 0, so the first session stores -1. There is no floor, so
        // repeated sessions keep lowering the value: -1, then -2, and so on.
        int sessionsFriendsUntilShow = sharedPreferences.getInt(
                context.getString(R.string.alravan_friends_sessions_until_show), 0) - 1;
        sharedPreferencesEditor.putInt(context.getString(R.string.alravan_friends_sessions_until_show),
                sessionsFriendsUntilShow);
        // commit writes synchronously. The read below still uses the same preferences object, so
        // it is unaffected by the write just made to a different key.
        sharedPreferencesEditor.commit();
        // Counts upward from 0, so the first session stores 1. The first commit already covers the
        // friends counter, so the second commit persists this key.
        int sessionsSinceLastShown = sharedPreferences.getInt(
                context.getString(R.string.mfs_sessions_since_last_shown), 0) + 1;
        sharedPreferencesEditor.putInt(context.getString(R.string.mfs_sessions_since_last_shown),
                sessionsSinceLastShown);
        sharedPreferencesEditor.commit();
    }
}
