/*
 * Test helpers on Robolectric: one opens a screen through a tap on another; the other stops the
 * Volley replies and slideshows left over when a test ends.
 */
package ir.velbelix.examapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.daimajia.slider.library.SliderLayout;

import org.robolectric.Robolectric;

import ir.velbelix.examapp.network.ResourceManager;

/** Opens screens as the user does, through the view of another screen that starts them, and ends what they leave running. */
public final class Screens {
    private Screens() {
    }

    /** Taps the view, checks that it started the screen, and sets that screen up from the started intent. */
    public static <T extends Activity> T openFrom(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity also removes the intent, so a later check on from sees only what
        // starts after this.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent hands the screen the extras the caller put on it, as a
        // real launch would.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Ends what the test's screens left running on threads of their own, which outlive the test: the replies
     * still on their way through the app's one Volley queue, and the home screen's slideshow, whose slider turns
     * its page from a java.util.Timer. A late reply runs an old screen's listener in the next test; a turn that
     * lands in its setup lays out the old MainPage window, whose help tour then fails for want of an application.
     */
    public static void endBackgroundWork() {
        // The filter accepts every request, so nothing still queued or in flight delivers its
        // reply afterwards.
        ResourceManager.getInstance().getRequestQueue().cancelAll(request -> true);
        // Walks the root view of every window, so sliders of screens no longer in front are
        // stopped too; windows without the slider give null, which the instanceof check skips.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View slider = window.findViewById(R.id.slider_main);
            if (slider instanceof SliderLayout) ((SliderLayout) slider).stopAutoCycle();
        }
    }
}
