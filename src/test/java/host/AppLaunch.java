/*
 * Starts StandInServer, resolves the launcher activity from the manifest, runs it under
 * Robolectric and prints which screen it reaches.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.StandInServer;

/** One launch of the app under Robolectric: the launcher activity from the manifest, run past its splash delay. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // Started before the activity so the requests it makes at launch have a server to reach.
        StandInServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // The first matching activity is taken; an empty list would throw here.
        String launcher = launchers.get(0).activityInfo.name;
        System.out.println("Launching " + launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        // setup drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Advances the main looper's clock by 2.5 s, running every delayed task posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent means the launcher started nothing and is still the screen; otherwise the
        // regex strips everything up to the last dot, so ".activity.MainPage" prints "MainPage".
        System.out.println("Screen shown: " + (next == null
                ? activity.getClass().getSimpleName()
                : next.getComponent().getShortClassName().replaceFirst(".*\\.", "")));
    }
}
