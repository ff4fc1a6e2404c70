/*
 * Background task started from the splash. It marks the load as begun, loads ethanolaudio and then
 * toonrunner, and finally posts NativeLibrariesLoadedEvent on the default EventBus from the main
 * thread with the result.
 */
package com.meldelix.alravan;

import android.os.AsyncTask;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.alravan.events.NativeLibrariesLoadedEvent;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

/**
 * Loads the native libraries off the main thread and reports the outcome with
 * NativeLibrariesLoadedEvent.
 */
class InitializationTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        // Marked before loading, so a crash during loading leaves the in-progress mark set for the
        // next start to detect.
        MeldelixCrashManager.loadStarted();
        if (ToonApplication.takeReloadingOfToonRunnerLibFromAPK()) {
            MeldelixCrashManager.leaveBreadcrumb("Reloading toonrunner library from APK");
        }
        try {
            // If either library fails, UnsatisfiedLinkError skips the flag set and is logged. The
            // task then returns the flag as it already stood.
            System.loadLibrary("ethanolaudio");
            System.loadLibrary("toonrunner");
            ToonApplication.sNativeLibrariesLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            MeldelixCrashManager.logHandledException(e);
        }
        return ToonApplication.sNativeLibrariesLoaded;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        EventBus.getDefault().post(new NativeLibrariesLoadedEvent(successful));
    }
}
