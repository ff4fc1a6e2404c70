/*
 * Builds MainActivity through Robolectric with a MAIN intent and advances the paused main looper
 * in 100 ms slices, printing the splash bar's width as a share of the screen each time, until the
 * splash starts another activity. Robolectric only records that started intent and opens nothing
 * itself, so the next screen's class is looked up by name and built with that same intent. After
 * 50 slices, which is five seconds of looper time, the run fails instead of waiting longer.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretec.runner.catrun.aventuregame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app with Robolectric as its host: launches MainActivity as Android would, idles until the
 * splash hands over, opens the screen it hands over to, and prints what each screen shows. Not a test:
 * run it with the README's start command.
 */
public class AppStart extends GameTestBase {
    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, so its layout and any
        // posted work exist before the loop starts.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View bar = splash.findViewById(com.dalretec.runner.catrun.aventuregame.R.id.splash_screen_bar_layout);
        float screenWidth = splash.getResources().getDisplayMetrics().widthPixels;
        Intent next = null;
        for (int tick = 0; next == null && tick < 50; tick++) {
            show(splash, barPercent(bar, screenWidth));
            idle(100);
            // This stays null until the splash starts another activity, and reading it removes the
            // intent from the shadow's queue.
            next = shadowOf(splash).getNextStartedActivity();
        }
        show(splash, barPercent(bar, screenWidth) + ", finishing: " + splash.isFinishing());
        if (next == null) throw new AssertionError("The splash did not hand over");
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle(100);
        show(screen, "");
    }

    private static String barPercent(View bar, float screenWidth) {
        // The integer width times 100 is divided by the float screen width, so 540 px on a 1080 px
        // screen gives 50%. MATCH_PARENT and WRAP_CONTENT widths are negative and print as 0%.
        return "bar " + Math.round(100 * bar.getLayoutParams().width / screenWidth) + "%";
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity activity, String state) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + state + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree, and TextViews with empty text are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
