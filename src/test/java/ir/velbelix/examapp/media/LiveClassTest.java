package ir.velbelix.examapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Payments;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.LahzeNegarActivity;
import ir.velbelix.examapp.activity.SignUpClassActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.adapter.SessionAdapter;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.model.LessonItem;
import ir.velbelix.examapp.model.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
    private static final String USER = "09121234567";  // 150,000 toman of credit
    private static final long LESSON = 3001;          // کلاس زنده فیزیک, 120,000 toman

    private StandInServer server;
    /**
     * Holds the default zone from before the test, because clockAt2330 replaces the process-wide
     * default and would otherwise leak into later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        zone = TimeZone.getDefault();
        login(USER);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Screens.endBackgroundWork();
    }

    /**
     * Writes straight into the shared UserSession singleton. A later call in the same test, as in
     * the chat test, switches the user for every screen built afterwards.
     */
    private static void login(String userName) {
        UserSession session = UserSession.getInstance();
        session.userName = userName;
        session.location = 1;
        session.markActive();
    }

    /**
     * typ picks the list: in these tests 2 is the full catalogue with buy buttons, and 1 is the
     * user's own courses.
     */
    private static SignUpClassActivity courses(int typ) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SignUpClassActivity.class,
                new Intent(app, SignUpClassActivity.class).putExtra("typ", typ)).setup().get();
    }

    /**
     * Waits for the fetched rows, then measures and lays the list out at a fixed 1080 by 4000
     * pixels. A RecyclerView that was never laid out has no view holders, so
     * findViewHolderForAdapterPosition would give nothing to return.
     */
    private static View row(SignUpClassActivity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.activity_sign_up_course_recycler);
        Waits.until(() -> list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the first lesson in the server's data, the one with code LESSON. Tests change its
     * fields in place and then rebuild screens to pick up the change.
     */
    private JSONObject lesson() throws Exception {
        return server.db().getJSONArray("lessons").getJSONObject(0);
    }

    @Test
    public void catalogueBuysThroughPaymentAndMyCoursesListOnlyPaidLessons() throws Exception {
        SignUpClassActivity catalogue = courses(2);
        // Waiting for row 1 first makes sure both catalogue lessons are in before the first one is
        // tapped.
        row(catalogue, 1);
        row(catalogue, 0).findViewById(R.id.buy).performClick();
        // The payment screen gets the lesson code as invoice, the full price of 120,000, mode 1
        // and media type 2.
        Intent pay = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(ChooseBank.class.getName(), pay.getComponent().getClassName());
        assertEquals(LESSON, pay.getLongExtra("invoiceCode", 0));
        assertEquals(120000, pay.getDoubleExtra("prepaid", 0), 0);
        assertEquals(1, pay.getIntExtra("mode", 0));
        assertEquals(2, pay.getIntExtra("mediatype", 0));

        SignUpClassActivity mine = courses(1);
        TextView empty = mine.findViewById(R.id.activity_sign_up_course_empty);
        // Before paying, my courses is empty and shows its empty text once the fetch returns.
        Waits.until(() -> empty.getVisibility() == View.VISIBLE);

        // After the full price is paid from the user's credit, a fresh my-courses list holds
        // exactly this lesson, with its title in the row's date_view. The catalogue then hides
        // that lesson's buy button.
        Payments.pay(server, USER, 1, LESSON, 120000);
        mine = courses(1);
        assertEquals(lesson().getString("Title"), ((TextView) row(mine, 0).findViewById(R.id.date_view)).getText().toString());
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.activity_sign_up_course_recycler)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(courses(2), 0).findViewById(R.id.buy).getVisibility());
    }

    /** Sets the device clock's zone so that it is now 23:30 there. */
    private static void clockAt2330() {
        long day = 86400000L;
        // Subtracts the time of day in UTC from 23:30 and folds the result into plus or minus
        // twelve hours. At 10:00 UTC, 84,600,000 minus 36,000,000 gives 48,600,000 ms, which is
        // more than half a day. The zone offset becomes minus 37,800,000 ms, that is minus 10:30,
        // so local time is 23:30 of the previous day.
        long offset = Math.floorMod((23 * 60 + 30) * 60000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "lesson"));
    }

    /** Moves the lesson to that many minutes from now (Persian date) and taps it in "my courses". */
    private Intent tapLessonAt(int minutes) throws Exception {
        // Calendar.getInstance uses the default zone, so the start is local to the zone
        // clockAt2330 set. The Gregorian date is formatted, converted to a Persian date and joined
        // with the local hour and minute to form TDate.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, minutes);
        String day = new PersianDateConverter().gregorianToPersian(new SimpleDateFormat("yyyy/MM/dd").format(start.getTime()));
        lesson().put("TDate", day + " " + new SimpleDateFormat("HH:mm").format(start.getTime()));
        SignUpClassActivity mine = courses(1);
        // Tapping the row in a freshly built list either starts a screen, which is returned, or
        // starts nothing, in which case the result is null.
        row(mine, 0).performClick();
        return shadowOf(mine).getNextStartedActivity();
    }

    @Test
    public void aLessonIsLiveForTwoHoursFromItsStartEvenPastTwentyTwo() throws Exception {
        Payments.pay(server, USER, 1, LESSON, 120000);
        // With local time at 23:30, offsets of -60, -150 and +15 minutes put the starts at 22:30,
        // 21:00 and 23:45, on both sides of the two-hour window.
        clockAt2330();
        String link = lesson().getString("MediaLink");

        // started at 22:30: live until 00:30
        Intent live = tapLessonAt(-60);
        assertEquals(LahzeNegarActivity.class.getName(), live.getComponent().getClassName());
        // The live page gets the raw MediaLink as url and the lesson code as mc.
        assertEquals(link, live.getStringExtra("url"));
        assertEquals(LESSON, live.getLongExtra("mc", 0));

        // started at 21:00: over, its recording plays
        Intent recording = tapLessonAt(-150);
        assertEquals(VideoPlayerActivity.class.getName(), recording.getComponent().getClassName());
        // The recording is addressed by putting the complete_server_api string in front of the
        // same MediaLink.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complete_server_api) + link,
                recording.getStringExtra("mediaLink"));

        // starts at 23:45: only a notice
        assertNull(tapLessonAt(15));
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRecycledRowShowsTheBuyButtonAgainForAnUnpaidLesson() {
        LessonItem paid = new LessonItem();
        // One holder is bound first to a paid row and then to an unpaid one. The second bind has
        // to make the buy button visible again, not keep the INVISIBLE set by the first.
        paid.setData(12, "", "paid", "1", 3001, "fa", "", 2, false, 120000, 1, "", "1405/09/25 10:00");
        paid.setRegistered(true);
        LessonItem unpaid = new LessonItem();
        unpaid.setData(12, "", "unpaid", "1", 3002, "fa", "", 2, false, 90000, 1, "", "1405/09/25 12:00");
        Application app = RuntimeEnvironment.getApplication();
        // The application gets the app theme before the adapter inflates its row with it.
        app.setTheme(R.style.AppTheme);
        SessionAdapter adapter = new SessionAdapter(Arrays.asList(paid, unpaid), false, app);
        SessionAdapter.SessionHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.buy).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void liveClassShowsItsPageAndItsChatLoadsAndSendsForRegisteredUsers() throws Exception {
        Payments.pay(server, USER, 1, LESSON, 120000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LahzeNegarActivity.class)
                .putExtra("url", lesson().getString("MediaLink")).putExtra("mc", LESSON);
        LahzeNegarActivity live = Robolectric.buildActivity(LahzeNegarActivity.class, intent).setup().get();
        // The page loads the lesson's MediaLink in its WebView, and the chat list then fills with
        // the two messages the server holds for this lesson.
        assertEquals(lesson().getString("MediaLink"),
                shadowOf((WebView) live.findViewById(R.id.lahzeNegar_Web_View)).getLastLoadedUrl());
        RecyclerView chat = live.findViewById(R.id.my_recycler_view);
        Waits.until(() -> chat.getAdapter().getItemCount() == 2);

        EditText input = live.findViewById(R.id.message_input);
        input.setText("تمرین ۳ را توضیح دهید");
        // Sending adds the message as a third item and empties the input.
        live.findViewById(R.id.send_button).performClick();
        Waits.until(() -> chat.getAdapter().getItemCount() == 3);
        assertEquals("", input.getText().toString());

        // stored: the next visit loads it back
        LahzeNegarActivity again = Robolectric.buildActivity(LahzeNegarActivity.class, intent).setup().get();
        // A new page for the same lesson fetches three messages, which shows the sent message was
        // stored on the server.
        RecyclerView reloaded = again.findViewById(R.id.my_recycler_view);
        Waits.until(() -> reloaded.getAdapter().getItemCount() == 3);

        // a user who did not register gets no chat, and the message stays in the box
        login("09351112233");
        LahzeNegarActivity other = Robolectric.buildActivity(LahzeNegarActivity.class, intent).setup().get();
        View progress = other.findViewById(R.id.chat_progress);
        Waits.until(() -> progress.getVisibility() == View.INVISIBLE);
        EditText otherInput = other.findViewById(R.id.message_input);
        otherInput.setText("سلام");
        other.findViewById(R.id.send_button).performClick();
        Waits.until(() -> progress.getVisibility() == View.INVISIBLE);
        // For the unregistered user, the send leaves the text in the box and the list stays empty.
        assertEquals("سلام", otherInput.getText().toString());
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }
}
