package ir.velbelix.examapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.daimajia.slider.library.SliderLayout;

import org.robolectric.Robolectric;

/** Opens screens as the user does: through the view of another screen that starts them. */
public final class Screens {
    private Screens() {
    }

    /** Taps the view, checks that it started the screen, and sets that screen up from the started intent. */
    public static <T extends Activity> T openFrom(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Stops the home screen's slideshow in every window the test opened. Its slider turns the page from a
     * java.util.Timer thread of its own, which outlives the test: a turn that lands in the next test's setup
     * lays the old window out, and its first-run help tour then fails for want of an application.
     */
    public static void stopSlideshows() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View slider = window.findViewById(R.id.slider_main);
            if (slider instanceof SliderLayout) ((SliderLayout) slider).stopAutoCycle();
        }
    }
}
