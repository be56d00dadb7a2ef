package ir.velbelix.examapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
}
