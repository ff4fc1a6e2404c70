// Stand-in for the native side of the splash screen (libtoonrunner), as a Robolectric shadow: once the
// progress callback is registered, native initialization runs in steps on the main looper, reporting
// progress through initializationProgressCallback, requesting the economy's full sync and posting
// InitializationCompleteEvent at the end.
package nativeengine;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.alravan.SplashScreenActivity;
import com.meldelix.alravan.events.InitializationCompleteEvent;
import com.meldelix.sdk.economy.Economy;

import de.greenrobot.event.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(SplashScreenActivity.class)
public class ShadowSplashScreenActivity extends ShadowActivity {
    static final int STEP_MS = 100;

    @RealObject
    SplashScreenActivity splash;

    @Implementation
    protected float getInitializationProgress() {
        return ShadowAlravanJNI.initProgress;
    }

    @Implementation
    protected void releaseSplashScreenActivityReference() {
        splash = null;
    }

    @Implementation
    protected void registerInitializationProgressCallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int step = 1; step <= 4; step++) {
            final float progress = 25f * step;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShadowAlravanJNI.initProgress = progress;
                    if (splash != null) splash.initializationProgressCallback();
                    if (progress >= 100f) {
                        Economy.fullSync();
                        ShadowAlravanJNI.initComplete = true;
                        EventBus.getDefault().post(new InitializationCompleteEvent());
                    }
                }
            }, STEP_MS * step);
        }
    }
}
