/*
 * Robolectric tests of the study planner against a fresh StandInServer. They cover the weekly grid
 * in mode 1 (view) and mode 2 (plan), the daily plan, the plan hub and reminder jobs. setUp logs
 * USER in by setting UserSession fields and resets the static reminders and
 * WeeklySchedule.editMode. Tests seed plan cells by appending JSON to the server's planCells array
 * for USER, and after a save they read the same array back. Grid and day rows are hours starting
 * at 5:00, so position = hour − 5 up to 24:00 at position 19, then 1:00 and 2:00 at 20 and 21.
 * Rows are reached through RecyclerView holders, and the main looper is idled after each click so
 * that posted work and dialogs appear.
 */
package ir.velbelix.examapp.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.JobDispatcherService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.List;

import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.DailyPlanShowcase;
import ir.velbelix.examapp.activity.ExamExecute;
import ir.velbelix.examapp.activity.LoginActivity;
import ir.velbelix.examapp.activity.PlanShowcase;
import ir.velbelix.examapp.activity.WeeklySchedule;
import ir.velbelix.examapp.data.DataStore;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.dialogs.ScheduleEntryDialog;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.model.UserSession;

/** The planner's jobs: the weekly plan, the daily plan, the plan hub and study reminders. */
@RunWith(RobolectricTestRunner.class)
public class PlannerJobsTest {
    private static final String USER = "09121234567";
    /**
     * Matches the server's Date strings, for example "2025/03/08" style zero-padded
     * year/month/day.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /** The app's week runs Saturday to Friday; grid column 1 is Saturday, 2..7 Sunday..Friday. */
    private final LocalDate saturday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
    /**
     * Replaced in every setUp. Its db() holds the plan cells and the default week.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        UserSession session = UserSession.getInstance();
        session.userName = USER;
        session.mobile = USER;
        // Marks the session logged in without a login screen. The hub test later clears this to
        // reach the guest path.
        session.isActive = true;
        // Reminders and edit mode are static, so they would otherwise carry over from an earlier
        // test.
        DataStore.getInstance().reminders.clear();
        WeeklySchedule.editMode = false;
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void weeklyPlanIsFilledSavedReloadedAndPaged() throws Exception {
        WeeklySchedule activity = openWeek(2);
        TextView saturdayLabel = activity.findViewById(R.id.tvSunday);
        String thisWeek = saturdayLabel.getText().toString();
        // The week label ends with the Persian form of this week's Saturday.
        assertTrue(thisWeek.endsWith(new PersianDateConverter().gregorianToPersian(DATE.format(saturday))));

        // Saturday 8:00 for two hours: a lesson chosen from the server's grade, class and subject lists
        Dialog dialog = openSlot(activity, 3, R.id.search1);
        chooseLesson(dialog, 0);
        dialog.findViewById(R.id.addBtn).performClick();
        idle();
        // Without an hour count the add button keeps the dialog open.
        assertTrue("the hour count is required", dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.dayTimeSpinner)).setSelection(2);
        // Choosing two hours fills both 8:00 (position 3) and 9:00 (position 4) with the lesson.
        idle();
        dialog.findViewById(R.id.addBtn).performClick();
        idle();
        assertEquals("ریاضی حد و پیوستگی", cellText(activity, 4, R.id.search1));

        activity.findViewById(R.id.saveLayout).performClick();
        Waits.until(() -> storedCells().length() == 4);
        // The 9:00 cell is the lesson's second hour. The server numbers Saturday 7, because 6 % 7
        // + 1 = 7.
        JSONObject stored = storedCell(DATE.format(saturday), 9);
        assertEquals(7, stored.getInt("DayOfWeek"));
        assertEquals(31, stored.getInt("CategoryCode"));

        // the week reloads as saved, and paging moves a week on and back
        WeeklySchedule view = openWeek(1);
        assertEquals("ریاضی حد و پیوستگی", cellText(view, 3, R.id.search1));
        assertEquals("ریاضی حد و پیوستگی", cellText(view, 4, R.id.search1));
        TextView viewLabel = view.findViewById(R.id.tvSunday);
        // Paging forward changes the label to the next Saturday's date and shows that empty week.
        // Paging back restores the saved one.
        view.findViewById(R.id.nextWeekLayout).performClick();
        Waits.until(() -> !thisWeek.equals(viewLabel.getText().toString()));
        assertTrue(viewLabel.getText().toString().endsWith(new PersianDateConverter().gregorianToPersian(DATE.format(saturday.plusDays(7)))));
        assertEquals("", cellText(view, 3, R.id.search1));
        view.findViewById(R.id.previousWeekLayout).performClick();
        Waits.until(() -> thisWeek.equals(viewLabel.getText().toString()));
        assertEquals("ریاضی حد و پیوستگی", cellText(view, 3, R.id.search1));
    }

    @Test
    public void dailyPlanShowsTodayAndMarksACellDone() throws Exception {
        LocalDate today = LocalDate.now();
        // Today's 10:00 cell lands at daily row 10 − 5 = 5.
        storedCells().put(cell(today, 10, "فیزیک الکتریسیته"));
        DailyPlanShowcase activity = Robolectric.buildActivity(DailyPlanShowcase.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.daysRecycle);
        Waits.until(() -> "فیزیک الکتریسیته".equals(dayText(list, 5)));
        assertEquals("10", ((TextView) row(list, 5).findViewById(R.id.day_date)).getText().toString());
        // The done background stays hidden while the cell's Status is 0.
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.day_background).getVisibility());

        row(list, 5).findViewById(R.id.day_text).performClick();
        idle();
        // Submitting the dialog the tap opened sends Status 1 to the server. The row is fetched
        // again afterwards because the list rebinds it.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        Waits.until(() -> storedCell(DATE.format(today), 10).optInt("Status") == 1);
        Waits.until(() -> row(list, 5) != null && row(list, 5).findViewById(R.id.day_background).getVisibility() == View.VISIBLE);
    }

    @Test
    public void planHubOpensTheWeekToViewOrToPlanAndSendsGuestsToLogin() {
        PlanShowcase hub = Robolectric.buildActivity(PlanShowcase.class).setup().get();
        hub.findViewById(R.id.plan_previous).performClick();
        // The first button opens the week to view (mode 1). The second opens it to plan (mode 2).
        Intent view = shadowOf(hub).getNextStartedActivity();
        assertEquals(WeeklySchedule.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("mode", 0));
        hub.findViewById(R.id.plan_new).performClick();
        assertEquals(2, shadowOf(hub).getNextStartedActivity().getIntExtra("mode", 0));

        UserSession.getInstance().isActive = false;
        // With the session inactive, planning sends the guest to LoginActivity instead.
        hub.findViewById(R.id.plan_new).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReminderIsScheduledForItsDateAndShowsItsNotification() throws Exception {
        WeeklySchedule activity = openWeek(2);
        TextView saturdayLabel = activity.findViewById(R.id.tvSunday);
        String thisWeek = saturdayLabel.getText().toString();
        // The reminder is set a week ahead, so the grid pages forward and waits for the new label.
        activity.findViewById(R.id.nextWeekLayout).performClick();
        Waits.until(() -> !thisWeek.equals(saturdayLabel.getText().toString()));

        // next week's Sunday (column 2) at 10:00, with a reminder
        Dialog dialog = openSlot(activity, 5, R.id.search2);
        chooseLesson(dialog, 1);
        select(dialog, R.id.dayTimeSpinner, 1);
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.addBtn).performClick();
        idle();
        activity.findViewById(R.id.saveLayout).performClick();
        Waits.until(() -> storedCells().length() == 3);

        // due ten minutes before the slot, on the slot's own date
        LocalDate sunday = saturday.plusDays(8);
        // saturday + 7 is next week's Saturday, so + 8 is that week's Sunday. The reminder is due
        // ten minutes before 10:00.
        long due = sunday.atTime(9, 50).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // The saved slot schedules exactly one job. Its latency should equal the time left until
        // 9:50, with two minutes of slack for the test's own running time.
        assertEquals(1, jobs.size());
        long delay = jobs.get(0).getMinLatencyMillis();
        assertTrue("delay " + delay + " for a reminder due in " + (due - System.currentTimeMillis()),
                Math.abs(due - System.currentTimeMillis() - delay) < 120_000);

        // at its time the job service shows it
        Robolectric.setupService(JobDispatcherService.class).onStartJob(jobParameters(jobs.get(0)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(activity.getString(R.string.scheduleactivity_internal), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("مشتق . ریاضی"));
        // a tap opens the plan to view; Android 12+ refuses a PendingIntent without a mutability flag
        PendingIntent tap = shown.get(0).contentIntent;
        // Tapping the notification opens the plan in view mode.
        assertEquals(1, shadowOf(tap).getSavedIntent().getIntExtra("mode", 0));
        assertTrue((shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void hourRowsAndWeekdayColumnsMatchTheServersWeekdays() throws Exception {
        // the first row is 5:00 and the last 2:00 (after midnight); Saturday is column 1, Friday column 7
        storedCells().put(cell(saturday, 5, "شنبه ۵")).put(cell(saturday.plusDays(6), 2, "جمعه ۲"))
                .put(cell(saturday.plusDays(1), 24, "یکشنبه ۲۴"));
        // Position 0 is 5:00, 19 is 24:00 and 21 is 2:00. Columns search1..search7 run Saturday to
        // Friday.
        WeeklySchedule activity = openWeek(1);
        assertEquals("شنبه ۵", cellText(activity, 0, R.id.search1));
        assertEquals("یکشنبه ۲۴", cellText(activity, 19, R.id.search2));
        assertEquals("جمعه ۲", cellText(activity, 21, R.id.search7));
        assertEquals("", cellText(activity, 21, R.id.search1));
    }

    @Test
    public void groupEditEmptiesEverySelectedSlotFridayIncludedAndSubmitOffersTheDefaultWeek() throws Exception {
        storedCells().put(cell(saturday, 5, "شنبه")).put(cell(saturday.plusDays(6), 5, "جمعه"));
        WeeklySchedule activity = openWeek(2);
        View edit = activity.findViewById(R.id.mainEditButton);
        // The first press enters edit mode, in which cell taps select. The second press empties
        // every selected cell.
        edit.performClick();
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.search1).performClick();
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.search7).performClick();
        edit.performClick();
        idle();
        assertEquals("", cellText(activity, 0, R.id.search1));
        assertEquals("", cellText(activity, 0, R.id.search7));

        // the submit button fills the grid with the server's default week
        activity.findViewById(R.id.mainSubmitButton).performClick();
        Waits.until(() -> "ریاضی حد و پیوستگی".equals(cellText(activity, 3, R.id.search1)));
        // Position 12 is 17:00 and search3 is Monday in the server's default week.
        assertEquals("فیزیک الکتریسیته", cellText(activity, 12, R.id.search3));
    }

    @Test
    public void aSubmitThatFailedIsResentByRetry() throws Exception {
        WeeklySchedule activity = openWeek(2);
        // Without the default week the submit fails. The template is kept so it can be restored
        // before the retry.
        Object template = server.db().remove("planDefault");
        // Clearing the static dialog lets the wait see only the error dialog raised by this
        // submit.
        DialogHelper.dialog = null;
        activity.findViewById(R.id.mainSubmitButton).performClick();
        Waits.until(() -> DialogHelper.dialog != null && DialogHelper.dialog.isShowing());
        server.db().put("planDefault", template);
        // Tapping the dialog's message resends the submit, which now succeeds and fills the grid.
        DialogHelper.dialog.findViewById(R.id.message_str).performClick();
        Waits.until(() -> "ریاضی حد و پیوستگی".equals(cellText(activity, 3, R.id.search1)));
    }

    @Test
    public void aSavedLessonReopenedKeepsItsClassAndSubject() throws Exception {
        // A saved type-3 lesson at 8:00 with its category fields.
        storedCells().put(cell(saturday, 8, "ریاضی مشتق").put("ActivityType", 3).put("CategoryParent", "1_12_3").put("CategoryCode", 32));
        WeeklySchedule activity = openWeek(2);
        // a device's spinner tells its listener of a selection once laid out (Robolectric's, at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Pressing add without changing any spinner must keep the lesson's class and subject.
            // The property makes Robolectric's spinners report selections only after layout, as on
            // a device.
            openSlot(activity, 3, R.id.search1).findViewById(R.id.addBtn).performClick();
        } finally {
            // Cleared in finally so other tests keep Robolectric's immediate selection callbacks.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        idle();
        assertEquals("ریاضی مشتق", cellText(activity, 3, R.id.search1));
    }

    @Test
    public void aSlotOpenedOutsideEditModeStaysPairedWithItsRowInTheSelection() throws Exception {
        WeeklySchedule activity = openWeek(2);
        Dialog dialog = openSlot(activity, 3, R.id.search1);
        // A slot is opened and cancelled outside edit mode, then another slot (9:00 Sunday) is
        // selected in edit mode. Preview must still open a ScheduleEntryDialog.
        select(dialog, R.id.activityTypeSpinner, 2);
        dialog.cancel();
        activity.findViewById(R.id.mainEditButton).performClick();
        row(activity.findViewById(R.id.recyclerView), 4).findViewById(R.id.search2).performClick();
        activity.findViewById(R.id.previewBtn).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScheduleEntryDialog);
    }

    @Test
    public void aNextMonthExamOnAnEarlierDayNumberOpens() throws Exception {
        // The first of next month, at 24:00, which is grid position 19.
        LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        storedCells().put(cell(first, 24, "آزمون ماه بعد"));
        WeeklySchedule activity = openWeek(1);
        TextView label = activity.findViewById(R.id.tvSunday);
        // Whole weeks from this Saturday to that day. For example, 10 days gives 10 / 7 = 1 page.
        // Each page waits for the label to change before the next press.
        for (long week = ChronoUnit.DAYS.between(saturday, first) / 7; week > 0; week--) {
            String shown = label.getText().toString();
            activity.findViewById(R.id.nextWeekLayout).performClick();
            Waits.until(() -> !shown.equals(label.getText().toString()));
        }
        // Maps java's weekday to a grid column: Saturday 6 → 7 % 7 + 1 = 1, Sunday 7 → 2, Friday 5
        // → 7.
        int column = (first.getDayOfWeek().getValue() + 1) % 7 + 1;
        openSlot(activity, 19, activity.getResources().getIdentifier("search" + column, "id", activity.getPackageName()))
                .findViewById(R.id.StartButton).performClick();
        assertEquals(ExamExecute.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zoomOutStopsAtTheNormalSize() throws Exception {
        WeeklySchedule activity = openWeek(1);
        // Zooming out from the normal size leaves the scale at 1.
        activity.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(1f, activity.findViewById(R.id.scheduleLayout).getScaleX(), 0f);
    }

    @Test
    public void alarmIdsAreAddedToThoseStoredBefore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the old id is on disk before the activity starts.
        app.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putStringSet("_idAlarm", Collections.singleton("old")).commit();
        WeeklySchedule activity = openWeek(2);
        Dialog dialog = openSlot(activity, 3, R.id.search1);
        chooseLesson(dialog, 0);
        select(dialog, R.id.dayTimeSpinner, 1);
        dialog.findViewById(R.id.addBtn).performClick();
        activity.findViewById(R.id.saveLayout).performClick();
        // Reads the preferences XML file directly. It must hold both the old id and the first id
        // added by this save.
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/p.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains(">old<") && stored.contains(WeeklySchedule.alarmIdList.get(0)));
    }

    @Test
    public void aDayPlanRowReusedForAnEmptyHourLooksEmpty() throws Exception {
        // the last five rows (22:00 to 2:00) are planned; a data change rebinds their holders to the first rows
        for (int hour : new int[] {22, 23, 24, 1, 2}) {
            // Rows 17 to 21 carry text, a rest after them and a rest amount.
            storedCells().put(cell(LocalDate.now(), hour, "مرور").put("RestAfter", true).put("RestAmount", 2));
        }
        DailyPlanShowcase activity = Robolectric.buildActivity(DailyPlanShowcase.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.daysRecycle);
        Waits.until(() -> "مرور".equals(dayText(list, 21)));
        // Forces every holder to be rebound, so holders that showed the planned hours may now show
        // empty ones.
        list.getAdapter().notifyDataSetChanged();
        idle();
        View empty = row(list, 0);
        assertEquals("", dayText(list, 0));
        // An empty row must show the default date color and no side icon, whatever its holder
        // showed before.
        assertEquals(0xFF0D47A1, ((TextView) empty.findViewById(R.id.day_date)).getCurrentTextColor());
        assertNull(((ImageView) empty.findViewById(R.id.side_icon)).getDrawable());
        // the cell keeps row 0's stripe, day_background_2
        assertEquals(0xFFE3F2FD, ((GradientDrawable) empty.findViewById(R.id.day_text).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aDayPlanTapWhileTheListIsUpdatedOpensNothing() throws Exception {
        storedCells().put(cell(LocalDate.now(), 5, "مرور"));
        DailyPlanShowcase activity = Robolectric.buildActivity(DailyPlanShowcase.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.daysRecycle);
        Waits.until(() -> "مرور".equals(dayText(list, 0)));
        // The view is captured before the data change.
        View cell = row(list, 0).findViewById(R.id.day_text);
        // Until the next layout the holder has no adapter position, so a tap in this window must
        // open no dialog.
        list.getAdapter().notifyDataSetChanged();
        cell.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private WeeklySchedule openWeek(int mode) throws InterruptedException {
        WeeklySchedule activity = Robolectric.buildActivity(WeeklySchedule.class,
                new Intent().putExtra("mode", mode)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The grid is ready once its adapter exists and row 0 is bound.
        Waits.until(() -> grid.getAdapter() != null && row(grid, 0) != null);
        return activity;
    }

    /** Taps a grid slot (mode 2) and returns the entry dialog it opens. */
    private static Dialog openSlot(WeeklySchedule activity, int position, int cellId) {
        row(activity.findViewById(R.id.recyclerView), position).findViewById(cellId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Type "lesson", grade 12 (of the user's field), class mathematics, the given subject, no rest. */
    private static void chooseLesson(Dialog dialog, int subject) {
        select(dialog, R.id.activityTypeSpinner, 2);
        select(dialog, R.id.examSpinner, 1);
        select(dialog, R.id.classSpinner, 0);
        select(dialog, R.id.SubjectSpinner, subject);
        select(dialog, R.id.statusSpinner, 1);
    }

    private static void select(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        // Runs whatever the selection posted before the next spinner is set.
        idle();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Holders exist only for bound rows. An unbound position is scrolled to and laid out once,
        // and may still be null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            idle();
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = holder(list, position);
        return holder == null ? null : holder.itemView;
    }

    private static String cellText(WeeklySchedule activity, int position, int cellId) {
        View row = row(activity.findViewById(R.id.recyclerView), position);
        return ((TextView) row.findViewById(cellId)).getText().toString();
    }

    private static String dayText(RecyclerView list, int position) {
        View row = row(list, position);
        // Returns null when the row cannot be bound. Callers compare with "text".equals(…), so a
        // null never throws.
        return row == null ? null : ((TextView) row.findViewById(R.id.day_text)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray storedCells() {
        // The live array in the server's db, so put() on it seeds the server directly.
        return server.db().optJSONObject("planCells").optJSONArray(USER);
    }

    /** The stored cell at that date and hour (an empty one if none). */
    private JSONObject storedCell(String date, int hour) {
        JSONArray cells = storedCells();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.optJSONObject(i);
            if (cell.optString("Date").equals(date) && cell.optInt("Hour") == hour) {
                return cell;
            }
        }
        // An empty object lets callers use optInt, which yields 0 rather than throwing when no
        // cell matches.
        return new JSONObject();
    }

    /** A stored type-4 cell, its weekday numbered as the server numbers it (1 = Sunday). */
    private static JSONObject cell(LocalDate date, int hour, String title) throws Exception {
        // java numbers Monday 1 to Sunday 7, so value % 7 + 1 gives Sunday 1 and Saturday 7.
        return new JSONObject().put("Date", DATE.format(date)).put("DayOfWeek", date.getDayOfWeek().getValue() % 7 + 1)
                .put("Hour", hour).put("Title", title).put("ActivityType", 4).put("CategoryParent", "")
                .put("CategoryCode", 0).put("RestBefore", false).put("RestAfter", false).put("RestAmount", 0)
                .put("ExamCode", 0).put("Status", 0);
    }

    /** The platform's parameters for a pending job (its constructor is hidden: filled by type). */
    private static JobParameters jobParameters(JobInfo job) throws Exception {
        // Takes the constructor with the most parameters. It fills ints with the job id, booleans
        // with false, longs with 0 and a PersistableBundle with the job's extras, and leaves any
        // other type null.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) args[i] = job.getId();
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == long.class) args[i] = 0L;
            else if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
        }
        // The constructor is not public, so reflection has to open it before calling it.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
