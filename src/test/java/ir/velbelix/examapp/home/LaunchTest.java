package ir.velbelix.examapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.activity.FirstLaunchPrefs;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.activity.Splash;
import ir.velbelix.examapp.activity.WelcomeActivity;

/** Launch: the splash routes by the first-launch flag; the welcome slides clear it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void firstLaunchShowsTheSlidesAndSkipMakesLaterLaunchesOpenTheHomeScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("نسخه: 1.36", ((TextView) splash.findViewById(R.id.dialog_version_text)).getText().toString());
        // Idling 1900 ms and then 100 ms more pins the splash delay to between 1.9 and 2 seconds.
        // Nothing is queued at 1900 ms, and the welcome screen has been started by 2000 ms.
        // peekNextStartedActivity leaves the queue as it is, so a screen started at 1900 ms would
        // also show up on the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the flag still set, the splash routes to the slides and finishes itself.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skip opens the home screen and also writes the flag, which a new FirstLaunchPrefs over
        // the same application reads back as false.
        welcome.findViewById(R.id.skipButton).performClick();
        assertEquals(MainPage.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new FirstLaunchPrefs(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());

        // A second splash, built after the flag was cleared, routes to MainPage after the same
        // delay.
        Splash later = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainPage.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPagesThroughSevenSlidesAndStartOnTheLastOpensTheHomeScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        Button next = welcome.findViewById(R.id.nextButton);
        View skip = welcome.findViewById(R.id.skipButton);
        // There is one dot per slide. The loop clicks next six times, moving from page 0 to page
        // 6, and checks before each click that the button still reads next and that skip is shown.
        assertEquals(7, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        for (int page = 1; page < 7; page++) {
            assertEquals(welcome.getString(R.string.next), next.getText().toString());
            assertEquals(View.VISIBLE, skip.getVisibility());
            next.performClick();
            // Idles the main looper after each click, so anything the click posted has run before
            // the current page is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last slide, index 6, the button reads start and skip is gone, yet the flag is
        // still set: only leaving the slides clears it.
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertTrue(new FirstLaunchPrefs(welcome).isFirstTimeLaunch());

        // Start on the last slide does what skip does: it opens MainPage, clears the flag and
        // finishes the welcome screen.
        next.performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), started.getComponent().getClassName());
        assertFalse(new FirstLaunchPrefs(welcome).isFirstTimeLaunch());
        assertTrue(welcome.isFinishing());
    }
}
