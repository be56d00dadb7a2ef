/*
 * Drives the exam screens (the ExamShowcase hub and its web page, ExamList and ReportExamList,
 * ExamExecute, ExamResult, AnswerSheetActivity and PopUpDebit) against the server seed that the
 * class comment describes. It then inspects the server's stored exam sessions and credit. setUp
 * writes USER into the UserSession singleton as an active user; tearDown ends background work.
 * ExamExecute is started with a "Code" extra built by code(). questions() waits for the question
 * list's adapter, and choices() and row() lay the list out so every row's RadioGroup exists.
 * session() reads examSessions, then USER, then the exam code from the server data to see what was
 * submitted.
 */
package ir.velbelix.examapp.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Scanner;

import backend.Payments;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.AnswerSheetActivity;
import ir.velbelix.examapp.activity.ExamExecute;
import ir.velbelix.examapp.activity.ExamList;
import ir.velbelix.examapp.activity.ExamResult;
import ir.velbelix.examapp.activity.ExamShowcase;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.activity.PopUpDebit;
import ir.velbelix.examapp.activity.ReportExamList;
import ir.velbelix.examapp.adapter.ExamHistoryAdapter;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.network.WebAppInterface;

/** The exam screens against the stand-in server's exams (seed: exam 100 taken by USER, 101 free, 102 costs 20000, 103 300000). */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    private static final String USER = "09121234567";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        UserSession session = UserSession.getInstance();
        session.userName = USER;
        session.mobile = USER;
        session.isActive = true;
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void hubOpensTheListAndBothWebModesWhoseLinkOpensTheExam() throws Exception {
        ExamShowcase hub = hub();
        hub.findViewById(R.id.exam_mode_1).performClick();
        // The page is fetched again from the URL the WebView last loaded, and its text is searched
        // for the exam links.
        String page = fetch(webView(hub));
        assertTrue(page.contains("AppInterface.OpenExam(101)"));
        assertFalse(page.contains("OpenExam(100)"));   // taken
        assertFalse(page.contains("OpenExam(103)"));   // dearer than the credit
        // the page's link calls the bridge the fragment gave it
        ((WebAppInterface) shadowOf(webView(hub)).getJavascriptInterface("AppInterface")).OpenExam(101);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(ExamExecute.class.getName(), open.getComponent().getClassName());
        ExamExecute exam = Robolectric.buildActivity(ExamExecute.class, open).setup().get();
        // Exam 101 is opened before mode 2 is shown, which is what lists it there afterwards.
        questions(exam);

        hub.findViewById(R.id.exam_mode_2).performClick();
        assertTrue(fetch(webView(hub)).contains("AppInterface.OpenExam(101)"));   // being held now
    }

    @Test
    public void myExamsRowsOpenExamDebitResultAndAnswerSheet() throws Exception {
        ExamShowcase hub = hub();
        ExamList list = Screens.openFrom(hub, R.id.exam_list, ExamList.class);
        RecyclerView rows = list.findViewById(R.id.exam_history_list);
        Waits.until(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getItemCount());
        // Each row: list position, view tapped, activity expected, extra key and its value. Rows 1
        // and 2 open exams 101 and 102, row 3 opens PopUpDebit with no extra checked, and the
        // taken exam in row 0 opens its result from the title and its answer sheet from the action
        // text.
        Object[][] clicks = {{1, R.id.list_item_title, ExamExecute.class, "Code", 101},
                {2, R.id.list_item_title, ExamExecute.class, "Code", 102},
                {3, R.id.list_item_title, PopUpDebit.class, null, null},
                {0, R.id.list_item_title, ExamResult.class, "ExamCode", 100},
                {0, R.id.action_text, AnswerSheetActivity.class, "ExamCode", 100}};
        for (Object[] click : clicks) {
            row(rows, (Integer) click[0]).findViewById((Integer) click[1]).performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(((Class<?>) click[2]).getName(), started.getComponent().getClassName());
            if (click[3] != null) assertEquals(click[4], started.getExtras().getInt((String) click[3]));
        }
        // the row of an exam to take, reused for a taken one, shows its card again
        ExamHistoryAdapter.ExamHistoryViewHolder reused =
                (ExamHistoryAdapter.ExamHistoryViewHolder) rows.getChildViewHolder(row(rows, 1));
        ((ExamHistoryAdapter) rows.getAdapter()).bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.card_view).getVisibility());

        ReportExamList report = Robolectric.buildActivity(ReportExamList.class).setup().get();
        RecyclerView taken = report.findViewById(R.id.activity_report_examlist_recyclerview);
        Waits.until(() -> taken.getAdapter() != null);
        // The report lists only the one exam USER has taken.
        assertEquals(1, taken.getAdapter().getItemCount());
    }

    @Test
    public void takingAnExamShowsItsQuestionsCountsDownAndSubmits() throws Exception {
        ExamExecute exam = Robolectric.buildActivity(ExamExecute.class, code(101)).setup().get();
        RecyclerView questions = questions(exam);
        assertEquals("آزمون جامع ریاضی و فیزیک", exam.getTitle().toString());
        assertEquals(4, choices(questions, 0).getChildCount());
        // Right after setup the countdown's minute field already reads 29.
        assertEquals("29", ((TextView) exam.findViewById(R.id.timer_minutes)).getText().toString());
        choices(questions, 1).getChildAt(2).performClick();

        exam.findViewById(R.id.exam_submit).performClick();
        Waits.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamResult.class.getName(), result.getComponent().getClassName());
        assertEquals(101, result.getExtras().getInt("ExamCode"));
        assertEquals(1, result.getExtras().getInt("ExamStep"));
        // A choice is stored as the question code followed by the option number: the third option
        // (index 2) of question 1102 becomes 11023, and likewise 11011 and 11032 in the rotation
        // test.
        assertEquals(11023, session(101).getJSONObject("Choices").getLong("1102"));
        assertTrue(exam.isFinishing());
    }

    @Test
    public void resultShowsTheMarksComputedFromTheStoredChoices() throws Exception {
        Intent intent = new Intent().putExtra("ExamCode", 100).putExtra("ExamStep", 1);
        ExamResult result = Robolectric.buildActivity(ExamResult.class, intent).setup().get();
        Waits.until(() -> text(result, R.id.exam_title_view).length() > 0);
        // right 1 (mark 1), wrong 1 (mark 1, a third off), blank 1 (mark 2), out of 4
        assertEquals("آزمون آزمایشی", text(result, R.id.exam_title_view));
        assertEquals("1", text(result, R.id.exam_step));
        assertEquals("1405/9/10", text(result, R.id.exam_date));
        assertEquals("08:00:00", text(result, R.id.exam_start_time));
        assertEquals("08:14:30", text(result, R.id.exam_end_time));
        // Worked: 1 right minus a third for 1 wrong gives 0.67 of 4 marks, so 0.67/4 = 16.67% with
        // the penalty and 1/4 = 25% without it.
        assertEquals("0.67", text(result, R.id.exam_total_mark));
        assertEquals("16.67", text(result, R.id.exam_percent_with_neg));
        assertEquals("25", text(result, R.id.exam_percent_without_neg));
        RecyclerView lessons = result.findViewById(R.id.exam_lessons);
        assertEquals(2, lessons.getAdapter().getItemCount());
        View math = row(lessons, 0);
        assertEquals("ریاضی", ((TextView) math.findViewById(R.id.question_view)).getText().toString());
        assertEquals("1", ((TextView) math.findViewById(R.id.answer_view)).getText().toString());
        assertEquals("1", ((TextView) math.findViewById(R.id.exp_view)).getText().toString());
        assertEquals("0.67", ((TextView) math.findViewById(R.id.link_view)).getText().toString());
        assertEquals("0", ((TextView) row(lessons, 1).findViewById(R.id.link_view)).getText().toString());
    }

    @Test
    public void answerSheetFlagsTheRightOptionAndChecksTheUsersChoice() throws Exception {
        Intent intent = new Intent().putExtra("ExamCode", 100).putExtra("ExamStep", 1).putExtra("Title", "آزمون آزمایشی");
        AnswerSheetActivity sheet = Robolectric.buildActivity(AnswerSheetActivity.class, intent).setup().get();
        RecyclerView questions = sheet.findViewById(R.id.recyclerview);
        Waits.until(() -> questions.getAdapter() != null);
        // question 1: option 2 chosen and right; question 2: option 1 chosen, option 3 right; question 3 blank
        int[][] expected = {{R.drawable.greenflag, R.drawable.greencheck}, {R.drawable.redflag, R.drawable.redflag},
                {R.drawable.redflag, R.drawable.redcheck}, {R.drawable.greenflag, R.drawable.redflag},
                {R.drawable.greenflag, R.drawable.redflag}};
        // Pairs of (row, option index) matching the expected icons. The first icon is a green flag
        // on the right option and a red flag otherwise; the second is a green check on a right
        // choice, a red check on a wrong one and a red flag when the option is not chosen. So
        // question 3's right option 3 shows a green flag and no check.
        int[][] where = {{0, 1}, {0, 0}, {1, 0}, {1, 2}, {2, 2}};
        for (int i = 0; i < where.length; i++) {
            LinearLayout options = row(questions, where[i][0]).findViewById(R.id.linearLayout3);
            LinearLayout option = (LinearLayout) options.getChildAt(where[i][1]);
            assertEquals(expected[i][0], icon(option, 0));
            assertEquals(expected[i][1], icon(option, 1));
        }
    }

    @Test
    public void choicesSurviveRotationAndUnansweredOnesAreSentAsZero() throws Exception {
        ActivityController<ExamExecute> controller = Robolectric.buildActivity(ExamExecute.class, code(101)).setup();
        RecyclerView questions = questions(controller.get());
        // Question 1 gets option 1, question 2 is left blank and question 3 gets option 2.
        choices(questions, 0).getChildAt(0).performClick();
        // "۱۰" is picked: the first option, "۱۰۰", holds its text but is not it
        choices(questions, 2).getChildAt(1).performClick();

        // recreate destroys and rebuilds the activity, so the checked buttons must come back from
        // saved state.
        controller.recreate();
        ExamExecute again = controller.get();
        RecyclerView restored = questions(again);
        assertTrue(((RadioButton) choices(restored, 0).getChildAt(0)).isChecked());
        assertTrue(((RadioButton) choices(restored, 2).getChildAt(1)).isChecked());
        again.findViewById(R.id.exam_submit).performClick();
        Waits.until(() -> session(101).has("End"));
        JSONObject sent = session(101).getJSONObject("Choices");
        assertEquals(11011, sent.getLong("1101"));
        // The blank question is sent as 0, while answered ones use the question-and-option form.
        assertEquals(0, sent.getLong("1102"));
        assertEquals(11032, sent.getLong("1103"));
    }

    @Test
    public void beforeTheExamLoadsSubmitDoesNothingAndRotationKeepsTheScreen() throws Exception {
        // Stopping Volley's queue keeps the exam request pending, so the submit and the rotation
        // both happen before any question arrives; the finally block restarts the queue so later
        // requests run.
        ResourceManager.getInstance().getRequestQueue().stop();
        ActivityController<ExamExecute> controller;
        try {
            controller = Robolectric.buildActivity(ExamExecute.class, code(101)).setup();
            controller.get().findViewById(R.id.exam_submit).performClick();
            controller.recreate();
        } finally {
            ResourceManager.getInstance().getRequestQueue().start();
        }
        ExamExecute exam = controller.get();
        // After the restart, the recreated activity loads all three questions, but the early
        // submit sent nothing.
        assertEquals(3, questions(exam).getAdapter().getItemCount());
        assertNull(shadowOf(exam).getNextStartedActivity());
        assertFalse(session(101).has("End"));
    }

    @Test
    public void countdownSubmitsAtZeroButNotAfterTheUserLeft() throws Exception {
        // the planner's nightly exam: code 0 with the plan's date (exam 104, 15 minutes)
        Intent nightly = new Intent().putExtra("Code", 0).putExtra("Date", "2026/11/29");
        ExamExecute exam = Robolectric.buildActivity(ExamExecute.class, nightly).setup().get();
        questions(exam);
        // The main looper's clock is moved 16 minutes ahead, past the 15-minute exam, so the
        // countdown reaches zero and submits exam 104.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        Waits.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
        assertEquals(104, shadowOf(exam).getNextStartedActivity().getExtras().getInt("ExamCode"));

        ActivityController<ExamExecute> left = Robolectric.buildActivity(ExamExecute.class, code(101)).setup();
        questions(left.get());
        // exam_exit finishes the activity, and it is then destroyed before the clock is moved past
        // its timer.
        left.get().findViewById(R.id.exam_exit).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // The real-time sleep lets replies arriving on network threads be posted, and the second
        // idle runs them, so a late submit would be seen.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session(101).has("End"));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // left before the exam had loaded: the late reply starts no timer that would submit
        RequestQueue queue = ResourceManager.getInstance().getRequestQueue();
        AtomicInteger replies = new AtomicInteger();
        // The listener counts finished requests, which shows when the exam reply has come back
        // after the activity was destroyed.
        RequestQueue.RequestFinishedListener<Object> counter = request -> replies.incrementAndGet();
        queue.addRequestFinishedListener(counter);
        queue.stop();
        try {
            // The activity is created and destroyed while the queue is stopped, so its exam reply
            // can only arrive afterwards.
            Robolectric.buildActivity(ExamExecute.class, code(101)).setup().pause().stop().destroy();
        } finally {
            queue.start();
        }
        Waits.until(() -> replies.get() > 0);
        queue.removeRequestFinishedListener(counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session(101).has("End"));
    }

    @Test
    public void aPaidExamIsChargedOnceAndADearOneStaysClosed() throws Exception {
        questions(Robolectric.buildActivity(ExamExecute.class, code(102)).setup().get());
        questions(Robolectric.buildActivity(ExamExecute.class, code(102)).setup().get());
        // Opening 102 twice takes its 20000 once, leaving 130000; a second charge would have left
        // 110000.
        assertEquals(130000, Payments.credit(server, USER));

        // Exam 103 costs 300000, more than the 130000 left, so it shows the no_question dialog,
        // disables submit and charges nothing.
        ExamExecute dear = Robolectric.buildActivity(ExamExecute.class, code(103)).setup().get();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dear.getString(R.string.no_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(dear.findViewById(R.id.exam_submit).isEnabled());
        assertEquals(130000, Payments.credit(server, USER));
        // The dialog's positive button finishes the exam screen once the main looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dear.isFinishing());
    }

    private static Intent code(int code) {
        return new Intent().putExtra("Code", code);
    }

    private JSONObject session(int code) {
        // Each lookup uses optJSONObject, so a missing level gives null instead of a
        // JSONException.
        return server.db().optJSONObject("examSessions").optJSONObject(USER).optJSONObject(String.valueOf(code));
    }

    private static RecyclerView questions(ExamExecute exam) throws InterruptedException {
        RecyclerView questions = exam.findViewById(R.id.exam_questions);
        Waits.until(() -> questions.getAdapter() != null);
        return questions;
    }

    private static RadioGroup choices(RecyclerView questions, int position) {
        return row(questions, position).findViewById(R.id.q_rg);
    }

    /** The row's view, after laying the list out tall enough to hold every row. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(LinearLayout option, int index) {
        // The resource id the shown drawable was created from, compared with R.drawable ids.
        return shadowOf(((ImageView) option.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the exam hub as the user does: from its tile on the home screen. */
    private static ExamShowcase hub() {
        // Opened from the home screen's exam tile, as a user reaches it.
        return Screens.openFrom(Robolectric.buildActivity(MainPage.class).setup().get(), R.id.layout_exam_holder,
                ExamShowcase.class);
    }

    private static WebView webView(ExamShowcase hub) {
        // Idling the main looper commits pending fragment transactions, so the "WebUrl" fragment
        // and its WebView exist.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) hub.getSupportFragmentManager().findFragmentByTag("WebUrl").getView();
    }

    private static String fetch(WebView page) throws Exception {
        // The Scanner's \A delimiter makes the whole stream a single token, so next() returns the
        // complete page.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream();
             Scanner all = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return all.next();
        }
    }
}
