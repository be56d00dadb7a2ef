/*
 * Drives the app's report screens under Robolectric against a StandInServer whose "studyRecords"
 * table each test fills through record/recordOf, then reads labels, RecyclerView rows and BarChart
 * entries to check sums, percentages and date windows. setUp starts the server, empties the
 * records, signs the session in as USER and finds the Saturday that opens the current week;
 * tearDown calls Screens.endBackgroundWork after every test. The screens load their data after
 * setup, so checks wait with Waits.until for an adapter or a filled label, and after paging they
 * wait for a different adapter instance. Dates are compared as Persian yyyy/MM/dd labels built
 * through IranianDate.
 */
package ir.velbelix.examapp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.ReportActivity;
import ir.velbelix.examapp.activity.ReportDateStudyActivity;
import ir.velbelix.examapp.activity.ReportExamList;
import ir.velbelix.examapp.activity.ReportPercentageStudyActivity;
import ir.velbelix.examapp.activity.ReportStudyActivity;
import ir.velbelix.examapp.activity.ReportTotalPercentActivity;
import ir.velbelix.examapp.activity.ReportTotalStudyActivity;
import ir.velbelix.examapp.helper.IranianDate;
import ir.velbelix.examapp.model.UserSession;

/** The report screens against the stand-in server's study records (the app runs on today's date). */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Serves as the session's userName and mobile and as the UserName of records; a record under
     * any other number belongs to another user and must not be counted.
     */
    private static final String USER = "09121234567";
    /**
     * Gregorian pattern with a four-digit year, used for the "Date" field of every stored record.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private StandInServer server;
    /**
     * The latest Saturday on or before today; a week window runs from it to the Friday six days
     * later.
     */
    private LocalDate saturday;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // An empty array, so each test sees only the records it adds; recordOf appends to this
        // same array.
        server.db().put("studyRecords", new JSONArray());
        UserSession session = UserSession.getInstance();
        session.userName = USER;
        session.mobile = USER;
        session.isActive = true;
        saturday = LocalDate.now();
        // Walks back at most six days; on a Saturday the loop does not run and today is kept.
        while (saturday.getDayOfWeek() != DayOfWeek.SATURDAY) {
            saturday = saturday.minusDays(1);
        }
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void hubButtonsOpenEachReportWithItsMode() {
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Each row holds the view id, the activity class it must start, and the expected "Mode"
        // extra, where null means the intent has no "Mode".
        Object[][] buttons = {{R.id.examList, ReportExamList.class, null},
                {R.id.total_study, ReportTotalStudyActivity.class, null},
                {R.id.studying_progress_date, ReportDateStudyActivity.class, 1},
                {R.id.studying_progress_date_1, ReportDateStudyActivity.class, 2},
                {R.id.studying_progress_percentage, ReportPercentageStudyActivity.class, 1},
                {R.id.studying_progress_percentage_1, ReportPercentageStudyActivity.class, 2},
                {R.id.total_progress_percent, ReportTotalPercentActivity.class, 1},
                {R.id.total_progress_percent_1, ReportTotalPercentActivity.class, 2},
                {R.id.exercise_Studying, ReportStudyActivity.class, null}};
        for (Object[] button : buttons) {
            hub.findViewById((Integer) button[0]).performClick();
            // Each call takes one started intent off the queue, so every pass sees only its own
            // click's intent; a click that starts nothing gives null and the next line throws.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            // An intent without extras and one without a "Mode" key both yield null, which matches
            // the null rows.
            assertEquals(button[2], started.getExtras() == null ? null : started.getExtras().get("Mode"));
        }
    }

    @Test
    public void weekReportListsAndChartsThisWeekThenStepsBackAWeek() throws Exception {
        // Arguments are day, course code, planned seconds, studied seconds and exam type; 9000 s
        // is 2.5 hours.
        record(saturday, 101, 9000, 9000, 1);            // 2 h 30 min: a bar of 2.5 hours
        // 605 s shows as "0:10:5" with no zero padding; its bar is 1/6 hour, which is 10 whole
        // minutes, since 605/3600 would miss the 0.001 tolerance.
        record(saturday.plusDays(6), 102, 3600, 605, 1); // Friday, still this week
        record(saturday.minusDays(1), 103, 3600, 3600, 1);
        // Same week but another user's number, so the list must still hold only two rows.
        recordOf("09351112233", saturday, 104, 3600, 3600, 2);
        ReportDateStudyActivity report = Robolectric.buildActivity(ReportDateStudyActivity.class,
                new Intent().putExtra("Mode", 1)).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_report_datestudy_courselist);
        Waits.until(() -> list.getAdapter() != null);
        assertEquals(persian(saturday), text(report, R.id.activity_report_datestudy_startdate));
        assertEquals(persian(saturday.plusDays(6)), text(report, R.id.activity_report_datestudy_enddate));
        // Courses 101 and 102 only: 103 falls on the previous Friday and 104 belongs to another
        // user.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1 :\u0631\u06cc\u0627\u0636\u06cc", row(list, 0, R.id.title));
        assertEquals("2:30:0", row(list, 0, R.id.value));
        assertEquals("0:10:5", row(list, 1, R.id.value));
        // Bars follow the row order and are in hours.
        List<BarEntry> bars = bars(report.findViewById(R.id.activity_report_datestudy_barchart));
        assertEquals(2.5f, bars.get(0).getVal(), 0.001f);
        assertEquals(1 / 6f, bars.get(1).getVal(), 0.001f);

        // Paging installs a new adapter, so the old instance is kept to detect the reload.
        RecyclerView.Adapter<?> first = list.getAdapter();
        report.findViewById(R.id.next).performClick(); // the arrow that steps back
        // The labels change at once on the click, before the list finishes reloading.
        assertEquals(persian(saturday.minusDays(7)), text(report, R.id.activity_report_datestudy_startdate));
        assertEquals(persian(saturday.minusDays(1)), text(report, R.id.activity_report_datestudy_enddate));
        Waits.until(() -> list.getAdapter() != first);
        // Only course 103 lies in the previous week; its 3600 s shows as "1:0:0".
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1:0:0", row(list, 0, R.id.value));
    }

    @Test
    public void monthReportCoversThePersianMonthAndStepsWholeMonths() throws Exception {
        LocalDate start = LocalDate.now();
        // Walks back to day 1 of the current Persian month.
        while (persianPart(start, 2) != 1) {
            start = start.minusDays(1);
        }
        record(start, 101, 3600, 3600, 1);
        // The day before the month starts belongs to the previous month, so only course 101 is
        // listed.
        record(start.minusDays(1), 102, 3600, 3600, 1);
        ReportDateStudyActivity report = Robolectric.buildActivity(ReportDateStudyActivity.class,
                new Intent().putExtra("Mode", 2)).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_report_datestudy_courselist);
        Waits.until(() -> list.getAdapter() != null);
        assertEquals(persian(start), text(report, R.id.activity_report_datestudy_startdate));
        assertWholeMonth(report);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1:0:0", row(list, 0, R.id.value));

        // forward month by month to the Esfand of a Persian leap year, every window a whole month;
        // one step back from Bahman (month 11) gives the whole of Dey (month 10)
        boolean backFromBahman = false;
        // Up to 70 clicks of previous, which here moves to the following month, stopping once the
        // Dey check is done and the window starts on the 1st of an Esfand with 30 days;
        // gregorianOf only searches about 2200 days ahead, so the label must stay inside that
        // range.
        for (int i = 0; i < 70 && !(backFromBahman && leapEsfand(shownStart(report))); i++) {
            report.findViewById(R.id.previous).performClick();
            assertWholeMonth(report);
            // The first time Bahman shows, one step with next must give all of Dey, from the 1st
            // to the 30th, and previous then returns to Bahman.
            if (!backFromBahman && shownStart(report).contains("/11/")) {
                report.findViewById(R.id.next).performClick();
                assertTrue(shownStart(report).endsWith("/10/01"));
                assertTrue(shownEnd(report).endsWith("/10/30"));
                report.findViewById(R.id.previous).performClick();
                backFromBahman = true;
            }
        }
        // If the loop ran out without reaching a leap Esfand, this end check fails.
        assertTrue(shownEnd(report).endsWith("/12/30"));
        // From Esfand the window wraps to the 1st of the next year's first month, and next brings
        // back the same Esfand.
        report.findViewById(R.id.previous).performClick();
        assertTrue(shownStart(report).endsWith("/01/01"));
        report.findViewById(R.id.next).performClick();
        assertTrue(leapEsfand(shownStart(report)));
        assertWholeMonth(report);
    }

    @Test
    public void percentageReportForThisWeekPagesByWeeksAndForAllTime() throws Exception {
        record(saturday, 101, 3600, 1800, 1);
        record(saturday.plusDays(1), 102, 3600, 4000, 1); // more than planned counts as done
        record(saturday.minusDays(3), 103, 3600, 1200, 1);
        ReportPercentageStudyActivity week = Robolectric.buildActivity(ReportPercentageStudyActivity.class,
                new Intent().putExtra("Mode", 1)).setup().get();
        RecyclerView list = week.findViewById(R.id.recycler_view);
        Waits.until(() -> list.getAdapter() != null);
        assertEquals(persian(saturday), text(week, R.id.tv_start_date));
        // (1800 + 3600 capped) / (3600 + 3600) = 75.00 %; the rows are 1800/3600 and the capped
        // 4000/3600.
        assertEquals("75.00 %", text(week, R.id.tv_percent));
        assertEquals("50.00 %", row(list, 0, R.id.value));
        assertEquals("100.0 %", row(list, 1, R.id.value));

        RecyclerView.Adapter<?> first = list.getAdapter();
        week.findViewById(R.id.fab_arrow_back).performClick();
        assertEquals(persian(saturday.minusDays(7)), text(week, R.id.tv_start_date));
        assertEquals(persian(saturday.minusDays(1)), text(week, R.id.tv_end_date));
        Waits.until(() -> list.getAdapter() != first);
        // The previous week holds only course 103: 1200/3600 = 33.33 %.
        assertEquals("33.33 %", text(week, R.id.tv_percent));
        assertEquals(1, list.getAdapter().getItemCount());

        ReportPercentageStudyActivity allTime = Robolectric.buildActivity(ReportPercentageStudyActivity.class,
                new Intent().putExtra("Mode", 2)).setup().get();
        Waits.until(() -> ((RecyclerView) allTime.findViewById(R.id.recycler_view)).getAdapter() != null);
        // All three records: (1800 + 3600 + 1200) / 10800 = 61.11 %.
        assertEquals("61.11 %", text(allTime, R.id.tv_percent));
    }

    @Test
    public void studyTimeAndUndoneTimeShowAsHoursMinutesSeconds() throws Exception {
        // Study time sums every record whatever its date or exam type: 3725 + 3600 = 7325 s =
        // 2:2:5; undone is 7200 - 3725 = 3475 s = 0:57:55, and the fully studied record adds
        // nothing.
        record(saturday, 101, 7200, 3725, 1);
        record(saturday.minusDays(40), 102, 3600, 3600, 2);
        ReportStudyActivity report = Robolectric.buildActivity(ReportStudyActivity.class).setup().get();
        // The label is filled after loading, so the wait is for a time containing ":".
        Waits.until(() -> text(report, R.id.tv_study_time).contains(":"));
        assertEquals("2:2:5", text(report, R.id.tv_study_time));
        assertEquals("0:57:55", text(report, R.id.tv_not_completed));
    }

    @Test
    public void totalPercentForTheCurrentExamOrForAllExams() throws Exception {
        record(saturday, 101, 3600, 900, 1);  // the user's exam type is 1
        record(saturday, 102, 3600, 3600, 2);
        ReportTotalPercentActivity current = Robolectric.buildActivity(ReportTotalPercentActivity.class,
                new Intent().putExtra("Mode", 1)).setup().get();
        RecyclerView currentList = current.findViewById(R.id.recycler_view);
        Waits.until(() -> currentList.getAdapter() != null);
        // Mode 1 counts only exam type 1: 900/3600 = 25.00 %.
        assertEquals("25.00 %", text(current, R.id.tv_percent));
        assertEquals(1, currentList.getAdapter().getItemCount());

        ReportTotalPercentActivity global = Robolectric.buildActivity(ReportTotalPercentActivity.class,
                new Intent().putExtra("Mode", 2)).setup().get();
        RecyclerView globalList = global.findViewById(R.id.recycler_view);
        Waits.until(() -> globalList.getAdapter() != null);
        // Mode 2 counts both records: 4500/7200 = 62.50 %, and course 102 alone is "100.0 %".
        assertEquals("62.50 %", text(global, R.id.tv_percent));
        assertEquals("100.0 %", row(globalList, 1, R.id.value));
    }

    @Test
    public void totalStudyPerCourseSumsEveryDayIntoHours() throws Exception {
        record(saturday, 101, 3600, 3600, 1);
        record(saturday.minusDays(100), 101, 3600, 1800, 2);
        record(saturday, 102, 3600, 1200, 1);
        ReportTotalStudyActivity report = Robolectric.buildActivity(ReportTotalStudyActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.rv_study_report);
        Waits.until(() -> list.getAdapter() != null);
        // Course 101 sums both days whatever the exam type: 3600 + 1800 = 5400 s, which is
        // "1:30:0" and a bar of 1.5; course 102 is 1200 s, "0:20:0" and 1/3.
        assertEquals("1:30:0", row(list, 0, R.id.value));
        assertEquals("0:20:0", row(list, 1, R.id.value));
        List<BarEntry> bars = bars(report.findViewById(R.id.chart));
        assertEquals(1.5f, bars.get(0).getVal(), 0.001f);
        assertEquals(1 / 3f, bars.get(1).getVal(), 0.001f);
    }

    @Test
    public void loggedOutUserIsTurnedAwayFromEveryReport() {
        // A user name of "-1" makes every report finish during setup.
        UserSession.getInstance().userName = "-1";
        Class<?>[] reports = {ReportDateStudyActivity.class, ReportPercentageStudyActivity.class,
                ReportStudyActivity.class, ReportTotalPercentActivity.class, ReportTotalStudyActivity.class};
        for (Class<?> type : reports) {
            @SuppressWarnings("unchecked")
            Activity report = Robolectric.buildActivity((Class<Activity>) type).setup().get();
            assertTrue(type.getSimpleName(), report.isFinishing());
        }
        ReportTotalStudyActivity total = Robolectric.buildActivity(ReportTotalStudyActivity.class).setup().get();
        // Checked right after setup with no wait: a screen that finishes never sets its adapter.
        assertNull(((RecyclerView) total.findViewById(R.id.rv_study_report)).getAdapter());
    }

    /**
     * Checks that the window starts on day 01, that start and end share the "yyyy/MM/" prefix, and
     * that the day after the end is day 1, so the end is the month's last day.
     */
    private void assertWholeMonth(Activity report) {
        String start = shownStart(report);
        String end = shownEnd(report);
        assertTrue(start, start.endsWith("/01"));
        assertEquals(start.substring(0, 8), end.substring(0, 8));
        assertEquals(1, persianPart(gregorianOf(end).plusDays(1), 2));
    }

    private static String shownStart(Activity report) {
        return text(report, R.id.activity_report_datestudy_startdate);
    }

    private static String shownEnd(Activity report) {
        return text(report, R.id.activity_report_datestudy_enddate);
    }

    /** Whether the label names the 1st of an Esfand that has a 30th day. */
    private static boolean leapEsfand(String label) {
        // The 1st plus 29 days is still the 30th of Esfand only when that Esfand has 30 days.
        return label.endsWith("/12/01") && persian(gregorianOf(label).plusDays(29)).endsWith("/12/30");
    }

    /** The Gregorian day a Persian label names (searched from 40 days ago on). */
    private static LocalDate gregorianOf(String persianLabel) {
        // A linear search from 40 days ago to 2200 days ahead that calls persian, and so three
        // IranianDate conversions, on each day; a label outside that range fails the test.
        LocalDate last = LocalDate.now().plusDays(2200);
        for (LocalDate d = LocalDate.now().minusDays(40); d.isBefore(last); d = d.plusDays(1)) {
            if (persian(d).equals(persianLabel)) {
                return d;
            }
        }
        throw new AssertionError("no such day: " + persianLabel);
    }

    private void record(LocalDate day, int course, int planned, int studied, int examType) throws Exception {
        recordOf(USER, day, course, planned, studied, examType);
    }

    private void recordOf(String user, LocalDate day, int course, int planned, int studied, int examType)
            throws Exception {
        // Planned and Studied are in seconds, and Date is the Gregorian day in SLASHED form.
        server.db().getJSONArray("studyRecords").put(new JSONObject().put("UserName", user).put("CtgCode", course)
                .put("Date", day.format(SLASHED)).put("Planned", planned).put("Studied", studied)
                .put("ExamType", examType));
    }

    /** The day as the report screens show it: Persian yyyy/MM/dd. */
    private static String persian(LocalDate day) {
        // Month and day are zero-padded to two digits; the year is printed as is.
        return String.format("%d/%02d/%02d", persianPart(day, 0), persianPart(day, 1), persianPart(day, 2));
    }

    private static int persianPart(LocalDate day, int part) {
        // Converts the Gregorian day; splitting the Persian string on "/" gives year, month and
        // day at indexes 0, 1 and 2.
        IranianDate date = new IranianDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        return Integer.parseInt(date.getIranianString().split("/")[part]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String row(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Makes and binds a fresh holder of view type 0, so a row can be read without the list
        // being laid out; this relies on every row using view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static List<BarEntry> bars(BarChart chart) {
        // The chart's "data" field is read by reflection; the entries come back in the order the
        // screen added them.
        BarData data = ReflectionHelpers.getField(chart, "data");
        return data.getDataSet().getYVals();
    }
}
