/*
 * Declares static native calls into the platform layer for start-up status, client and user
 * identity settings, notification handling, audio volume, UI sounds and experiment flags. Like any
 * native method, each throws UnsatisfiedLinkError until InitializationTask has loaded the
 * libraries. AlravanExperiments reaches getExperiment through this class.
 */
package com.meldelix.alravan;

/**
 * Bridge to the native platform layer: initialization, client settings, audio and experiments.
 */
public class AlravanJNI {
    public static native boolean isInitializationComplete();
    public static native boolean shouldForceUpgrade();
    public static native void resumeHeartbeat();
    public static native void setClientOSVersion(String version);
    public static native void setUserAppVersion(String version);
    public static native void setUserCountry(String country);
    public static native void setGooglePlayWasConnected(boolean connected);
    public static native void setClientIdByBool(boolean isTablet);
    public static native String getClientId();
    public static native String getPid();
    public static native void setAppLoadStartTime();
    public static native void handleLocalNotificationClick(int notificationId);
    public static native void setBGMVol(float volume);
    public static native void setSFXVol(float volume);
    public static native void playUISoundGroupEvent(String group, String event);
    public static native int getExperiment(String name);
    public static native boolean isUserInUnlockEpisodesOnInstallExperiment();
    public static native boolean isBoostSpinActive();
    public static native void ClearSelectedBoostsVec();
}
