/*
 * Drives MainPage and AboutUsActivity under Robolectric against StandInServer. It checks the
 * slideshow, the first-run dialog and help tour, tile and drawer navigation by login state,
 * account verification and the update download. setUp starts a fresh server, points the
 * UserSession singleton at this test's application, logs out, and records the URL of every
 * finished Volley request in finished. The helpers wait on that list to know a request is done,
 * and clear it so later waits count only new requests. tearDown stops background work the screens
 * leave behind.
 */
package ir.velbelix.examapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.SliderLayout;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import backend.Accounts;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.AboutUsActivity;
import ir.velbelix.examapp.activity.DailyPlanShowcase;
import ir.velbelix.examapp.activity.ExamShowcase;
import ir.velbelix.examapp.activity.FinanceShowcase;
import ir.velbelix.examapp.activity.LoginActivity;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.activity.PlanShowcase;
import ir.velbelix.examapp.activity.ProfileActivity;
import ir.velbelix.examapp.activity.ReportActivity;
import ir.velbelix.examapp.activity.SignUpClassActivity;
import ir.velbelix.examapp.activity.SubscriptionActivity;
import ir.velbelix.examapp.activity.TabManagerContactActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.activity.WeeklySchedule;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

/** The home screen (MainPage): slideshow, first-run help, tiles, menus, drawer, account check, update; About us. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The seed account's number, which Accounts.user looks up on the server.
     */
    private static final String USER = "09121234567";
    private StandInServer server;
    /**
     * The request listener writes this list and the waits stream over it, possibly on other
     * threads. A copy-on-write list lets both happen without a concurrent-modification error.
     */
    private final List<String> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // the session singleton outlives a test: point it at this test's application and log out
        ReflectionHelpers.setField(UserSession.getInstance(), "context", RuntimeEnvironment.getApplication());
        UserSession.getInstance().logout();
        // Every finished request adds its URL, whether it succeeded or failed, which is what the
        // waits below count.
        ResourceManager.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    /** Logs the seed user in as LoginActivity and LoginConfirmActivity do. */
    private void logIn() throws Exception {
        // The record goes through its string form, so adding State changes a copy and not the user
        // stored on the server.
        JSONObject reply = new JSONObject(Accounts.user(server, USER).toString()).put("State", 0);
        UserSession session = UserSession.getInstance();
        // The session is loaded, marked active and saved in this order, so a MainPage built
        // afterwards reads a logged-in user.
        session.loadFromJson(reply, null);
        session.markActive();
        session.saveToPreferences();
    }

    private MainPage home() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        slideshowArrived();
        return page;
    }

    private void slideshowArrived() throws Exception {
        // Matches on the configured slide-list path, so any other request finishing first does not
        // end the wait.
        Waits.until(() -> finished.stream().anyMatch(url -> url.contains(server.setting("server_ListImages"))));
        // Clearing the list makes the next wait count from zero.
        finished.clear();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started. Each call takes one intent off, so successive calls
        // see successive starts.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void slideshowShowsTheListedImagesOnceAcrossResumes() throws Exception {
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        ViewFlipper flipper = controller.get().findViewById(R.id.flipper);
        SliderLayout slider = controller.get().findViewById(R.id.slider_main);
        // The seed database lists three slides.
        Waits.until(() -> flipper.getChildCount() == 3);
        assertEquals(3, slider.getPagerIndicator().getChildCount());

        slideshowArrived();
        // Pausing and resuming fetches the slide list again. The counts below show that the second
        // fetch adds no duplicate slides.
        controller.pause().resume();
        slideshowArrived();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, flipper.getChildCount());
        assertEquals(3, slider.getPagerIndicator().getChildCount());
    }

    @Test
    public void aListedImageMissingOnTheServerLeavesTheOthersShowing() throws Exception {
        // Adds a fourth listed slide whose image does not exist on the server.
        server.db().getJSONArray("slides").put(new JSONObject().put("Pic", "/userimages/gone.png").put("Title", "حذف‌شده"));
        MainPage page = home();
        ViewFlipper flipper = page.findViewById(R.id.flipper);
        // The missing image never joins the flipper, so its count stops at 3.
        Waits.until(() -> flipper.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The slider still has an indicator for each of the four listed entries.
        assertEquals(4, ((SliderLayout) page.findViewById(R.id.slider_main)).getPagerIndicator().getChildCount());
    }

    @Test
    public void firstRunShowsTheVerifyAppsDialogAndTheHelpTourOnce() throws Exception {
        MainPage first = home();
        assertEquals(1, verifyAppsDialogs());
        assertTrue(hasTour(first));

        // Clears the record of shown dialogs, so the next count sees only the second launch.
        ShadowDialog.reset();
        // The second launch reads the first-run flag stored by the first, so it shows neither the
        // dialog nor the tour.
        MainPage later = home();
        assertEquals(0, verifyAppsDialogs());
        assertFalse(hasTour(later));
    }

    private static int verifyAppsDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The verify-apps dialog is recognised by its panel view.
            if (dialog.findViewById(R.id.verify_apps_pnl) != null) count++;
        }
        return count;
    }

    private static boolean hasTour(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // The tour view is added as a direct child of the decor view.
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        }
        return false;
    }

    @Test
    public void tilesOpenTheirScreensAndSendAGuestToLoginWhereTheyCheck() throws Exception {
        int[] tiles = {R.id.layout_plan_holder, R.id.layout_finance_holder, R.id.layout_daily_plan_holder,
                R.id.layout_report_holder, R.id.layout_sign_up_primary, R.id.layout_exam_holder, R.id.layout_subscription_holder};
        MainPage guest = home();
        // A guest may open the plan and finance screens, and every other tile sends them to login.
        String[] asGuest = {PlanShowcase.class.getName(), FinanceShowcase.class.getName(), LoginActivity.class.getName(),
                LoginActivity.class.getName(), LoginActivity.class.getName(), LoginActivity.class.getName(),
                LoginActivity.class.getName()};
        for (int i = 0; i < tiles.length; i++) {
            guest.findViewById(tiles[i]).performClick();
            assertEquals(asGuest[i], started(guest));
        }

        logIn();
        MainPage user = home();
        String[] asUser = {PlanShowcase.class.getName(), FinanceShowcase.class.getName(), DailyPlanShowcase.class.getName(),
                ReportActivity.class.getName(), SignUpClassActivity.class.getName(), ExamShowcase.class.getName(),
                SubscriptionActivity.class.getName()};
        for (int i = 0; i < tiles.length; i++) {
            user.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(user).getNextStartedActivity();
            assertEquals(asUser[i], intent.getComponent().getClassName());
        }
        // The secondary sign-up tile opens the same screen with typ set to 1.
        user.findViewById(R.id.layout_sign_up_secondary).performClick();
        assertEquals(1, shadowOf(user).getNextStartedActivity().getIntExtra("typ", 0));

        user.findViewById(R.id.layout_plan_holder).performClick();
        // PlanShowcase is built from the intent MainPage started, so it receives the same extras.
        PlanShowcase plan = Robolectric.buildActivity(PlanShowcase.class, shadowOf(user).getNextStartedActivity()).setup().get();
        plan.findViewById(R.id.plan_new).performClick();
        Intent weekly = shadowOf(plan).getNextStartedActivity();
        assertEquals(WeeklySchedule.class.getName(), weekly.getComponent().getClassName());
        // The new-plan button opens WeeklySchedule in mode 2.
        assertEquals(2, weekly.getIntExtra("mode", 0));
    }

    @Test
    public void groupsOpenAndCloseAndTheMenuOpensProfileAndTheHelpVideo() throws Exception {
        MainPage page = home();
        ExpandableLayout plans = page.findViewById(R.id.plan_expand_holder);
        ExpandableLayout articles = page.findViewById(R.id.articles_expand_holder);
        // Both groups start collapsed.
        assertEquals(View.GONE, plans.getVisibility());
        page.findViewById(R.id.layout_multi_plan_holder).performClick();
        page.findViewById(R.id.layout_battlefield_holder).performClick();
        // The expand animation runs on the main looper, so a second of idling lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertEquals(View.VISIBLE, articles.getVisibility());
        // A second click collapses only that group, and the plans group stays open: the groups are
        // independent.
        page.findViewById(R.id.layout_battlefield_holder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, articles.getVisibility());
        assertEquals(View.VISIBLE, plans.getVisibility());

        ShadowActivity shadow = shadowOf(page);
        shadow.clickMenuItem(R.id.action_app_profile);
        assertEquals(ProfileActivity.class.getName(), started(page));
        shadow.clickMenuItem(R.id.action_app_help);
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(page.getString(R.string.text_app_video_how_to_use), video.getStringExtra("mediaLink"));
    }

    @Test
    public void drawerItemsFollowTheLoginStateAndOpenTheirScreens() throws Exception {
        MainPage guest = home();
        Menu items = openDrawer(guest);
        assertTrue(items.findItem(R.id.nav_sign_in).isVisible());
        assertTrue(items.findItem(R.id.nav_about_us).isVisible());
        assertFalse(items.findItem(R.id.nav_verify_account).isVisible());
        assertFalse(items.findItem(R.id.nav_video_tutorial).isVisible());
        assertFalse(items.findItem(R.id.nav_tab_manager_contact).isVisible());
        // Items are selected by calling the handler directly, not by clicking a menu view.
        guest.onNavigationItemSelected(items.findItem(R.id.nav_about_us));
        assertEquals(AboutUsActivity.class.getName(), started(guest));
        // Selecting an item also closes the drawer.
        assertFalse(drawerOpenAfterItsAnimation(guest));
        guest.onNavigationItemSelected(items.findItem(R.id.nav_sign_in));
        assertEquals(LoginActivity.class.getName(), started(guest));

        openDrawer(guest);
        // Back with the drawer open closes the drawer instead of finishing the page.
        guest.onBackPressed();
        assertFalse(drawerOpenAfterItsAnimation(guest));
        assertFalse(guest.isFinishing());

        logIn();
        MainPage user = home();
        items = openDrawer(user);
        assertEquals("علی رضایی", ((TextView) user.findViewById(R.id.text_main_user_name)).getText().toString());
        assertFalse(items.findItem(R.id.nav_sign_in).isVisible());
        assertTrue(items.findItem(R.id.nav_verify_account).isVisible());
        user.onNavigationItemSelected(items.findItem(R.id.nav_video_tutorial));
        assertEquals(VideoPlayerActivity.class.getName(), started(user));
        user.onNavigationItemSelected(items.findItem(R.id.nav_tab_manager_contact));
        assertEquals(TabManagerContactActivity.class.getName(), started(user));
    }

    /** Draws frames, as the device does, so that the drawer's slide runs to its end. */
    private static boolean drawerOpenAfterItsAnimation(MainPage page) {
        // DrawerLayout moves its slide forward in computeScroll, which drawing calls. 60 frames of
        // 16 ms give about a second for the slide to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            page.getWindow().getDecorView().draw(canvas);
        }
        return ((DrawerLayout) page.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static Menu openDrawer(MainPage page) {
        ((DrawerLayout) page.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return ((NavigationView) page.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void verifyAccountKeepsAnActiveUserSignsOutAnInactiveOneAndWarnsWhenTheServerFails() throws Exception {
        logIn();
        MainPage page = home();
        Menu items = openDrawer(page);
        String verify = server.setting("server_verify_account");

        page.onNavigationItemSelected(items.findItem(R.id.nav_verify_account));
        // finished is not cleared between the three checks, so the verify calls are counted as 1,
        // 2 and 3.
        Waits.until(() -> finished.stream().filter(url -> url.contains(verify)).count() == 1);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertNull(started(page));

        // Marks the user inactive on the server, so the next check signs them out.
        Accounts.user(server, USER).put("Active", false);
        page.onNavigationItemSelected(items.findItem(R.id.nav_verify_account));
        Waits.until(() -> finished.stream().filter(url -> url.contains(verify)).count() == 2);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started(page));

        logIn();
        // Without the users collection the verify call fails. The session is kept and only a toast
        // is shown.
        server.db().remove("users");
        page.onNavigationItemSelected(items.findItem(R.id.nav_verify_account));
        Waits.until(() -> finished.stream().filter(url -> url.contains(verify)).count() == 3);
        // The toast uses a custom view, so its text is read from that view's TextView.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("اشکال در برقراری ارتباط با سرور", toast.getText().toString());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void aboutUsShowsItsTextsAndOpensItsLinks() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_about_label), ((TextView) about.findViewById(R.id.about_label)).getText().toString());
        assertEquals(about.getString(R.string.aboutUs_address), ((TextView) about.findViewById(R.id.about_address)).getText().toString());
        assertEquals(about.getString(R.string.About_TelTitle), ((TextView) about.findViewById(R.id.about_tel)).getText().toString());
        about.findViewById(R.id.about_tel).performClick();
        // The phone and email links are dialled and mailed as tel: and mailto: URIs built from the
        // string resources.
        assertEquals("tel:" + about.getString(R.string.About_Tel), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_email).performClick();
        assertEquals("mailto:" + about.getString(R.string.About_Email), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_website).performClick();
        assertEquals(about.getString(R.string.About_Website), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAndInstalledOnceStorageIsAllowed() throws Exception {
        // With this version on the server, the test expects no update and so no permission
        // request.
        server.db().getJSONObject("app").put("AppVersion", "1.36.4");
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        MainPage page = controller.get();
        slideshowArrived();
        assertNull(shadowOf(page).getLastRequestedPermission());

        server.db().getJSONObject("app").put("AppVersion", "1.37.0");
        // Resuming checks the version again, now newer, which leads to a storage permission
        // request.
        controller.pause().resume();
        Waits.until(() -> shadowOf(page).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // The result below must be passed back with this same request code, 2.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // the permission request itself is started as an activity: it is not the installer
        while (shadowOf(page).getNextStartedActivity() != null) ;
        page.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download runs in the background. Peeking waits without taking the intent off.
        Waits.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own folder, where no other app can swap it before the install
        File apk = new File(page.getFilesDir(), "Download/" + page.getString(R.string.app_apk_name));
        try (ZipFile zip = new ZipFile(apk)) {
            // The served APK is a zip with an AppVersion entry, which confirms the new version's
            // file was saved.
            assertEquals("1.37.0", new String(zip.getInputStream(zip.getEntry("AppVersion")).readAllBytes(), StandardCharsets.UTF_8));
        }
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The success toast appears once the download has finished.
        assertEquals(page.getString(R.string.TEXT_MESSAGE_DOWNLOAD_APK_SUCCESS), ShadowToast.getTextOfLatestToast());
    }
}
