// Stand-in for the native platform layer (libtoonrunner), as a Robolectric shadow of AlravanJNI: it keeps
// the initialization progress, client settings, experiments and sounds that native code holds.
package nativeengine;

import com.meldelix.alravan.AlravanJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(AlravanJNI.class)
public class ShadowAlravanJNI {
    public static float initProgress;
    public static boolean initComplete, forceUpgrade, heartbeat, boostSpin, unlockEpisodesExperiment, boostsCleared, tablet;
    public static Boolean googlePlayWasConnected;
    public static Float bgmVolume, sfxVolume;
    public static String osVersion, appVersion, country, pid;
    public static Integer notificationClicked;
    public static long appLoadStartTime;
    public static final List<String> sounds = new ArrayList<String>();

    @Resetter
    public static void reset() {
        initProgress = 0;
        initComplete = forceUpgrade = heartbeat = boostSpin = unlockEpisodesExperiment = boostsCleared = tablet = false;
        googlePlayWasConnected = null;
        bgmVolume = sfxVolume = null;
        osVersion = appVersion = country = null;
        pid = "player-1";
        notificationClicked = null;
        appLoadStartTime = 0;
        sounds.clear();
    }

    static {
        reset();
    }

    @Implementation protected static boolean isInitializationComplete() { return initComplete; }
    @Implementation protected static boolean shouldForceUpgrade() { return forceUpgrade; }
    @Implementation protected static void resumeHeartbeat() { heartbeat = true; }
    @Implementation protected static void setClientOSVersion(String version) { osVersion = version; }
    @Implementation protected static void setUserAppVersion(String version) { appVersion = version; }
    @Implementation protected static void setUserCountry(String code) { country = code; }
    @Implementation protected static void setGooglePlayWasConnected(boolean connected) { googlePlayWasConnected = connected; }
    @Implementation protected static void setClientIdByBool(boolean isTablet) { tablet = isTablet; }
    @Implementation protected static String getClientId() { return tablet ? "android_tablet" : "android_phone"; }
    @Implementation protected static String getPid() { return pid; }
    @Implementation protected static void setAppLoadStartTime() { appLoadStartTime = System.currentTimeMillis(); }
    @Implementation protected static void handleLocalNotificationClick(int id) { notificationClicked = id; }
    @Implementation protected static void setBGMVol(float volume) { bgmVolume = volume; }
    @Implementation protected static void setSFXVol(float volume) { sfxVolume = volume; }
    @Implementation protected static void playUISoundGroupEvent(String group, String event) { sounds.add(group + "/" + event); }

    /** A value the server assigned wins over the one in the local experiments data. */
    @Implementation
    protected static int getExperiment(String name) {
        Integer value = ShadowToonInGameJNI.assignedExperiments.get(name);
        if (value == null) value = ShadowToonInGameJNI.experiments.get(name);
        return value == null ? 0 : value;
    }

    @Implementation protected static boolean isUserInUnlockEpisodesOnInstallExperiment() { return unlockEpisodesExperiment; }
    @Implementation protected static boolean isBoostSpinActive() { return boostSpin; }
    @Implementation protected static void ClearSelectedBoostsVec() { boostsCleared = true; }
}
