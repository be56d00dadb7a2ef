/*
 * Drives the account screens (sign-up, login by code, profile, edit, password change, logout) end
 * to end under Robolectric against StandInServer, checking through Accounts what each screen wrote
 * to the server's user records. setUp starts the server and resets the shared session and cached
 * lists; tearDown cancels pending replies and slideshows so nothing carries into the next test.
 * The helpers at the end fill fields, pick from SelectionDialog lists and open screens the way a
 * tap would.
 */
package ir.velbelix.examapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Accounts;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.ChangePassword;
import ir.velbelix.examapp.activity.EditInfo;
import ir.velbelix.examapp.activity.LoginActivity;
import ir.velbelix.examapp.activity.LoginConfirmActivity;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.activity.ProfileActivity;
import ir.velbelix.examapp.activity.SignUpActivity;
import ir.velbelix.examapp.data.DataCache;
import ir.velbelix.examapp.fragment.SelectionDialog;
import ir.velbelix.examapp.helper.CountdownChronometer;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

/** One test per job of issue 7, each run from its start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The phone and user name of an account StandInServer already holds; the tests read its code,
     * names and password from the server's record.
     */
    static final String ALI = "09121234567";

    /**
     * This test's server, used to read and change its stored users.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any screen so the screens' first requests are answered.
        server = StandInServer.start();
        // the session outlives a test: it keeps the first test's context unless given this one's
        ReflectionHelpers.setField(UserSession.getInstance(), "context", RuntimeEnvironment.getApplication());
        // Logout and the cleared caches make every test start as a guest, with fields and grades
        // to load again from the server.
        UserSession.getInstance().logout();
        DataCache.getInstance().fields.clear();
        DataCache.getInstance().grades.clear();
    }

    @After
    public void tearDown() {
        // Without this, a reply or slider turn left by this test would run inside the next one.
        Screens.endBackgroundWork();
    }

    @Test
    public void signUpRegistersThePhoneAndTheRightCodeEndsLoggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up button only starts SignUpActivity; the test builds it from that intent as a
        // tap would.
        login.findViewById(R.id.btn_signup).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());

        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        // The pickers read DataCache, so the test waits until the five grades are cached.
        Waits.until(() -> DataCache.getInstance().grades.size() == 5);
        assertEquals(Arrays.asList("ریاضی و فیزیک", "علوم تجربی", "علوم انسانی"), pick(activity, R.id.field, 1));
        // Index 1 in each list picks the second field and then the second of the two grades listed
        // after it.
        assertEquals(Arrays.asList("پایه یازدهم", "پایه دوازدهم"), pick(activity, R.id.grade, 1));
        // the help text's link covers the whole phone number shown
        Spanned help = (Spanned) ((TextView) activity.findViewById(R.id.help_text)).getText();
        ClickableSpan link = help.getSpans(0, help.length(), ClickableSpan.class)[0];
        assertEquals("02155501234", help.subSequence(help.getSpanStart(link), help.getSpanEnd(link)).toString());

        type(activity, R.id.phone, "09130000000");
        // Submitting registers the phone on the server; the verification code field appears once
        // the reply arrives.
        activity.findViewById(R.id.submit_button).performClick();
        Waits.until(() -> activity.findViewById(R.id.verify_code) != null);
        JSONObject user = Accounts.user(server, "09130000000");
        // The second field and its second grade were stored as FieldType 2 and Grade 22.
        assertEquals(2, user.getInt("FieldType"));
        assertEquals(22, user.getInt("Grade"));
        // Registration alone does not log the user in; that waits for the code.
        assertFalse(UserSession.getInstance().isLoggedIn());

        activity.findViewById(R.id.resend_link).performClick();
        CountdownChronometer countdown = activity.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown starts at 05:00 and may have ticked a few seconds before the check, so
        // anything down to 04:50 passes.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("05:00|04:5[0-9]"));

        // The code the server generated for this phone is read from its record.
        type(activity, R.id.verify_code, user.getString("Code"));
        activity.findViewById(R.id.submit_verify).performClick();
        // Verification finishes the screen, starts MainPage, logs the session in and marks the
        // account active on the server.
        Waits.until(activity::isFinishing);
        assertEquals(MainPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertTrue(Accounts.user(server, "09130000000").getBoolean("Active"));
    }

    @Test
    public void loginByCodeEndsLoggedInAndTheSessionOutlivesARestart() throws Exception {
        LoginConfirmActivity confirm = requestCode(ALI);
        type(confirm, R.id.code, Accounts.user(server, ALI).getString("Code"));
        // No wait follows the click: MainPage must already be started and the session logged in
        // when it returns.
        confirm.findViewById(R.id.verify).performClick();
        assertEquals(MainPage.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("علی", session.firstName);

        // a restart reads the session back from the preferences
        session.userName = "-1";
        // Clearing the in-memory values first shows that they come back from the preferences
        // rather than from memory.
        session.isActive = false;
        session.firstName = "";
        session.loadFromPreferences();
        assertTrue(session.isLoggedIn());
        assertEquals(ALI, session.userName);
        assertEquals("علی", session.firstName);
    }

    @Test
    public void profileShowsTheUserAndSendsAGuestToLogin() throws Exception {
        ProfileActivity profile = openProfileAs(ALI);
        // The field title follows the txtField label with one space between.
        assertEquals(profile.getString(R.string.txtField) + " ریاضی و فیزیک",
                ((TextView) profile.findViewById(R.id.txtCredit)).getText().toString());

        UserSession.getInstance().logout();
        // With the session logged out, the profile screen finishes at once and starts
        // LoginActivity instead.
        ProfileActivity guest = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(guest.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editInfoSavesOnTheServerAndTheProfileShowsTheChange() throws Exception {
        ProfileActivity profile = openProfileAs(ALI);
        profile.findViewById(R.id.editProfile).performClick();
        EditInfo edit = Robolectric.buildActivity(EditInfo.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The form is prefilled from the profile data loaded for this account.
        assertEquals("علی", text(edit, R.id.first_name));
        assertEquals("دبیرستان البرز", text(edit, R.id.score));

        type(edit, R.id.first_name, "رضا");
        // The view with id mobile is saved on the server as IntroMobile, as the later check shows.
        type(edit, R.id.mobile, "09351112233");
        edit.findViewById(R.id.save_button).performClick();
        // Saving finishes the screen; the server checks below run after that.
        Waits.until(edit::isFinishing);
        assertEquals("رضا", Accounts.user(server, ALI).getString("FirstName"));
        assertEquals("09351112233", Accounts.user(server, ALI).getString("IntroMobile"));
        // A fresh profile screen loads the name again from the server, joining the new first name
        // and the unchanged last name.
        assertEquals("رضا رضایی", text(openProfileAs(ALI), R.id.txtName));
    }

    @Test
    public void changePasswordStoresTheNewPasswordAndReturnsToProfile() throws Exception {
        ProfileActivity profile = openProfileAs(ALI);
        ChangePassword change = Screens.openFrom(profile, R.id.changePassword, ChangePassword.class);
        // secret1 is the account's current password on the server; the new one is typed twice.
        type(change, R.id.old_password, "secret1");
        type(change, R.id.new_password, "newSecret");
        type(change, R.id.confirm_password, "newSecret");
        change.findViewById(R.id.update_button).performClick();
        Waits.until(change::isFinishing);
        // The server keeps the new password exactly as typed, and the screen goes back to the
        // profile.
        assertEquals("newSecret", Accounts.user(server, ALI).getString("Password"));
        assertEquals(ProfileActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromProfileClearsTheSessionAndShowsLogin() throws Exception {
        ProfileActivity profile = openProfileAs(ALI);
        // A device value is put on the server so the test can see logout clear it.
        Accounts.user(server, ALI).put("Device", "device-1");
        profile.findViewById(R.id.logout).performClick();
        Waits.until(profile::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Logout reaches the server, which now holds an empty device.
        assertEquals("", Accounts.user(server, ALI).getString("Device"));
        UserSession session = UserSession.getInstance();
        assertFalse(session.isLoggedIn());
        // Reloading from the preferences still gives a guest, so logout cleared the stored session
        // too.
        session.loadFromPreferences();
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void aCodeTheServerRefusesHidesTheSpinnerAndSaysSo() throws Exception {
        SignUpActivity activity = signUpForm(Robolectric.buildActivity(SignUpActivity.class).setup());
        activity.findViewById(R.id.submit_button).performClick();
        Waits.until(() -> activity.findViewById(R.id.verify_code) != null);
        type(activity, R.id.verify_code, Accounts.user(server, "09130000000").getString("Code"));
        // Removing the user after the code is typed makes the server refuse that code.
        server.db().getJSONObject("users").remove("09130000000");
        activity.findViewById(R.id.submit_verify).performClick();
        // The progress spinner must hide again on failure; the wait fails if it stays visible.
        Waits.until(() -> activity.findViewById(R.id.verify_progress).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.error_invalid_verify),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The screen stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRegistrationReplyAfterTheScreenHasGoneIsDropped() throws Exception {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        AtomicBoolean replied = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener =
                request -> replied.compareAndSet(false, request.getUrl().contains(server.setting("register_user")));
        ResourceManager.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        signUpForm(controller).findViewById(R.id.submit_button).performClick();
        // The screen is destroyed before the reply comes, so the reply arrives for a screen that
        // is gone.
        controller.pause().stop().destroy();
        // Waits for the registration request to finish; its delivery runs inside the looper passes
        // of this wait.
        Waits.until(replied::get);
        // The queue is shared by the whole app, so the listener is removed before the test ends.
        ResourceManager.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
        // The registration still reached the server with the second field.
        assertEquals(2, Accounts.user(server, "09130000000").getInt("FieldType"));
    }

    @Test
    public void aPickerOpenWhenTheScreenIsRecreatedCloses() throws Exception {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        Waits.until(() -> DataCache.getInstance().grades.size() == 5);
        controller.get().findViewById(R.id.field).performClick();
        Waits.until(() -> dialog(controller.get()) != null);
        // recreate destroys the activity and builds a new one; controller.get() then returns the
        // new instance, where no picker may remain.
        controller.recreate();
        Waits.until(() -> dialog(controller.get()) == null);
    }

    /** The sign-up form filled with a new phone, the second field and its second grade. */
    private static SignUpActivity signUpForm(ActivityController<SignUpActivity> controller) throws Exception {
        // Picks are made only after all five grades are cached, as in the first test.
        Waits.until(() -> DataCache.getInstance().grades.size() == 5);
        pick(controller.get(), R.id.field, 1);
        pick(controller.get(), R.id.grade, 1);
        // The same new phone the tests later look up on the server.
        type(controller.get(), R.id.phone, "09130000000");
        return controller.get();
    }

    /** Logs in on LoginActivity with the phone and opens the code screen it starts. */
    static LoginConfirmActivity requestCode(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, phone);
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still finds it.
        Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginConfirmActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginConfirmActivity.class, next).setup().get();
    }

    /**
     * Logs in without the login screens by setting the session fields and saving them to the
     * preferences, with the phone as both user name and mobile.
     */
    static void loggedInAs(String userName) {
        UserSession session = UserSession.getInstance();
        session.userName = userName;
        session.mobile = userName;
        session.isActive = true;
        session.saveToPreferences();
    }

    private ProfileActivity openProfileAs(String userName) throws Exception {
        loggedInAs(userName);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until the name row holds more than whitespace, which happens once the server's
        // profile reply is shown.
        Waits.until(() -> text(profile, R.id.txtName).trim().length() > 0);
        JSONObject user = Accounts.user(server, userName);
        // The name row joins first and last name with one space.
        assertEquals(user.getString("FirstName") + " " + user.getString("LastName"), text(profile, R.id.txtName));
        return profile;
    }

    /** Opens the picker behind the view, returns the titles it lists and picks the one at index. */
    static List<String> pick(FragmentActivity activity, int viewId, int index) throws Exception {
        activity.findViewById(viewId).performClick();
        // Waits both for the dialog and for its view, since the fragment can be added before its
        // view exists.
        Waits.until(() -> dialog(activity) != null && dialog(activity).getView() != null);
        RecyclerView list = dialog(activity).getView().findViewById(R.id.OptionsRecyclerView);
        // Measuring and laying out at 1000 by 2000 pixels makes the RecyclerView bind its rows,
        // which findViewHolderForAdapterPosition needs; a row outside that area would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        // Clicking a row picks it and closes the dialog, which the next wait checks.
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        Waits.until(() -> dialog(activity) == null);
        return titles;
    }

    /**
     * Returns the first SelectionDialog among the activity's fragments, or null when none is
     * shown.
     */
    private static SelectionDialog dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectionDialog) return (SelectionDialog) fragment;
        }
        return null;
    }

    /**
     * The view must be an EditText; setText replaces any earlier text.
     */
    static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
