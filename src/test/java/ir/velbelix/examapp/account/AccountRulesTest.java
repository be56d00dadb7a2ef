/*
 * Drives the login, sign-up, code confirmation, profile edit and password change screens under
 * Robolectric against a server started for each test, and checks which inputs are refused and what
 * the server holds afterwards. setUp resets the UserSession singleton to logged out and empties
 * DataCache's field and grade lists, so no test sees another's state. tearDown ends background
 * work through Screens. Helpers imported from AccountJobsTest (loggedInAs, requestCode, type,
 * pick, ALI) log users in and fill views. The private assertRefused, error and lastToast helpers
 * read back each field's error and the latest toast.
 */
package ir.velbelix.examapp.account;

import static ir.velbelix.examapp.account.AccountJobsTest.ALI;
import static ir.velbelix.examapp.account.AccountJobsTest.loggedInAs;
import static ir.velbelix.examapp.account.AccountJobsTest.pick;
import static ir.velbelix.examapp.account.AccountJobsTest.requestCode;
import static ir.velbelix.examapp.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.store.ProfileStore;

/** The rules under the account jobs: phone pattern, codes, the server's state codes, password checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The session's private context field is filled by reflection with this run's application
        // before logout is called on it.
        ReflectionHelpers.setField(UserSession.getInstance(), "context", RuntimeEnvironment.getApplication());
        UserSession.getInstance().logout();
        // DataCache is a shared singleton, so its lists are cleared here; the sign-up test can
        // then wait for exactly five grades freshly loaded from the server.
        DataCache.getInstance().fields.clear();
        DataCache.getInstance().grades.clear();
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void malformedPhonesAndEmptyFieldsAreRefusedWithTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone has its own message, empty_phone, distinct from the one for a malformed
        // number.
        assertRefused(login, R.id.phone_input, "", R.id.btn_login, R.string.empty_phone);
        // Each number breaks the eleven-digit form starting with 09 (as 09130000000): ten digits,
        // a different prefix, no leading zero, and a dash.
        for (String phone : new String[] {"0912123456", "08121234567", "9121234567", "0912-123456"}) {
            assertRefused(login, R.id.phone_input, phone, R.id.btn_login, R.string.error_phone_input);
        }
        // None of the refused phones may move the user off the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertRefused(signUp, R.id.phone, "", R.id.submit_button, R.string.error_field_required);
        assertRefused(signUp, R.id.phone, "9130000000", R.id.submit_button, R.string.error_invalid_phone);
        // A message of 0 means the phone field must show no error; the submit is still refused
        // because no grade was picked, and the grade field's error is checked next.
        assertRefused(signUp, R.id.phone, "09130000000", R.id.submit_button, 0);
        assertEquals(signUp.getString(R.string.error_select_grade), error(signUp, R.id.grade));

        // EditInfo reads the name from ProfileStore, so the store is filled for ALI before the
        // screen is built.
        loggedInAs(ALI);
        ProfileStore.getInstance().userName = ALI;
        ProfileStore.getInstance().firstName = "علی";
        ProfileStore.getInstance().lastName = "رضایی";
        EditInfo edit = Robolectric.buildActivity(EditInfo.class).setup().get();
        // The partial phone "0912" stays in place while the empty first name is tried, so a single
        // save click has to report both errors.
        type(edit, R.id.phone, "0912");
        assertRefused(edit, R.id.first_name, "", R.id.save_button, R.string.error_field_required);
        assertEquals(edit.getString(R.string.error_invalid_mobile), error(edit, R.id.phone));
        // Clearing the phone and giving a first name leaves only the mobile field to refuse; the
        // "+98" form of a number is refused with error_invalid_mobile.
        type(edit, R.id.phone, "");
        type(edit, R.id.first_name, "رضا");
        assertRefused(edit, R.id.mobile, "+989121234567", R.id.save_button, R.string.error_invalid_mobile);
        assertFalse(edit.isFinishing());

        // On the server, the refused sign-up created no user for 09130000000, and the refused
        // edits left ALI's first name unchanged.
        assertNull(Accounts.user(server, "09130000000"));
        assertEquals("علی", Accounts.user(server, ALI).getString("FirstName"));
    }

    @Test
    public void aWrongOrEmptyCodeIsRefusedAndResendReplacesTheCode() throws Exception {
        LoginConfirmActivity confirm = requestCode(ALI);
        // The code the server stored for ALI is read directly, so the test can type a code it
        // knows is wrong.
        String first = Accounts.user(server, ALI).getString("Code");
        // An empty code is refused with the same empty_phone string that the login screen uses.
        assertRefused(confirm, R.id.code, "", R.id.verify, R.string.empty_phone);
        // The wrong code is chosen to differ from the stored one whatever that is: "10001" if the
        // stored code is "10000", otherwise "10000".
        type(confirm, R.id.code, first.equals("10000") ? "10001" : "10000");
        confirm.findViewById(R.id.verify).performClick();
        assertEquals(confirm.getString(R.string.wrong_random_code), lastToast());

        TextView resend = confirm.findViewById(R.id.resend);
        // Resend makes itself unclickable and shows a countdown; the pattern allows from 05:00
        // down to 04:50, so up to ten seconds may pass before the read.
        resend.performClick();
        assertFalse(resend.isClickable());
        TextView countdown = confirm.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("05:00|04:5[0-9]"));
        // The new code is requested in the background, so the test polls the server until the
        // stored code differs from the first.
        Waits.until(() -> !first.equals(Accounts.user(server, ALI).optString("Code")));
        String second = Accounts.user(server, ALI).getString("Code");

        // Once replaced, the first code must be refused and must not log the user in.
        type(confirm, R.id.code, first);
        confirm.findViewById(R.id.verify).performClick();
        assertEquals(confirm.getString(R.string.wrong_random_code), lastToast());
        assertFalse(confirm.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        type(confirm, R.id.code, second);
        confirm.findViewById(R.id.verify).performClick();
        assertEquals(MainPage.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void theServersStateCodesDecideWhereLoginAndSignUpGo() throws Exception {
        // -2: a phone nobody registered stays on login with an error toast
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, "09130000000");
        login.findViewById(R.id.btn_login).performClick();
        // The single toast shows that the server's reply was handled, so the checks for no
        // navigation below are not made too early.
        Waits.until(() -> ShadowToast.shownToastCount() == 1);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // -3 on login: a user who never confirmed gets the code screen, but no session
        requestCode("09197654321");
        // userName is still "-1", the value it had after the logout in setUp, so the unconfirmed
        // user's phone is not taken into the session.
        assertEquals("-1", UserSession.getInstance().userName);

        // -3 on sign-up: a known phone goes on to the code with the session taken from the phone
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Sign-up needs the grade list from the server; five entries mean it has loaded.
        Waits.until(() -> DataCache.getInstance().grades.size() == 5);
        // Choosing the first field and the first grade is what the server stores as FieldType 1
        // and Grade 12, as checked at the end.
        pick(signUp, R.id.field, 0);
        pick(signUp, R.id.grade, 0);
        type(signUp, R.id.phone, ALI);
        signUp.findViewById(R.id.submit_button).performClick();
        // The code entry appears inside the sign-up activity, not in a newly started one, so the
        // test waits for its view.
        Waits.until(() -> signUp.findViewById(R.id.verify_code) != null);
        UserSession session = UserSession.getInstance();
        assertEquals(ALI, session.userName);
        assertEquals("علی", session.firstName);
        assertEquals(1, Accounts.user(server, ALI).getInt("FieldType"));
        assertEquals(12, Accounts.user(server, ALI).getInt("Grade"));
    }

    @Test
    public void passwordChecksRunFirstAndTheServerRefusesAWrongOldPassword() throws Exception {
        loggedInAs(ALI);
        ChangePassword change = Screens.openFrom(Robolectric.buildActivity(ProfileActivity.class).setup().get(),
                R.id.changePassword, ChangePassword.class);
        // The new password and its confirmation are set first, so each assertRefused below changes
        // only the old password.
        type(change, R.id.new_password, "newSecret");
        type(change, R.id.confirm_password, "newSecret");
        // A four-character and a thirty-character old password are both refused locally, which
        // brackets the allowed length between them.
        assertRefused(change, R.id.old_password, "abcd", R.id.update_button, R.string.error_invalid_password);
        assertRefused(change, R.id.old_password, "abcdefghijklmnopqrstuvwxyz1234", R.id.update_button,
                R.string.error_invalid_password);
        // An old password equal to the new one leaves the old field clear and puts
        // error_change_password_same on the new field instead.
        assertRefused(change, R.id.old_password, "newSecret", R.id.update_button, 0);
        assertEquals(change.getString(R.string.error_change_password_same), error(change, R.id.new_password));
        // The confirmation differs only in the case of its last letter, so the match check is
        // case-sensitive.
        type(change, R.id.confirm_password, "newSecreT");
        assertRefused(change, R.id.old_password, "secret1", R.id.update_button, 0);
        assertEquals(change.getString(R.string.error_password_not_confirmed), error(change, R.id.confirm_password));

        type(change, R.id.confirm_password, "newSecret");
        // A well-formed but wrong old password passes every local check and reaches the server,
        // which refuses it with the error_check_details toast.
        type(change, R.id.old_password, "secret2");
        change.findViewById(R.id.update_button).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(change.getString(R.string.error_check_details), lastToast());
        assertFalse(change.isFinishing());
        // The stored password is still "secret1", so the refused change wrote nothing.
        assertEquals("secret1", Accounts.user(server, ALI).getString("Password"));
    }

    /** Types the text, taps the button and checks the field's error (none when message is 0). */
    private static void assertRefused(Activity activity, int fieldId, String text, int buttonId, int message) {
        type(activity, fieldId, text);
        activity.findViewById(buttonId).performClick();
        assertEquals(message == 0 ? null : activity.getString(message), error(activity, fieldId));
    }

    private static String error(Activity activity, int viewId) {
        // getError may return null; the CharSequence is turned into a String so it compares equal
        // to getString's result.
        CharSequence error = ((TextView) activity.findViewById(viewId)).getError();
        return error == null ? null : error.toString();
    }

    private static String lastToast() {
        // The latest toast's view is read as a TextView to get the message it shows.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
