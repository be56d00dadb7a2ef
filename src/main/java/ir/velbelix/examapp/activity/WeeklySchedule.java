/*
 * Shows one week of a study plan as a grid and saves it to a server: each row is an hour and each
 * row holds seven day cells. fetchSchedule requests the week between startDate and endDate.
 * loadSchedule then rebuilds the rows through initRows and storeCell, dates the columns in
 * updateDateLabels and installs a new ScheduleAdapter. fillCells, addCell, markCellDone and
 * resetEditMode change cells found by getCell in place and then set a fresh adapter. Saving writes
 * pending alarm ids to preferences, queues one job per future reminder in the shared DataStore,
 * and posts every placed cell through uploadSchedule. Static selection and pending lists are
 * created in onCreate, and editMode is cleared in onResume.
 */
package ir.velbelix.examapp.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.firebase.jobdispatcher.Job;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ScheduleAdapter;
import ir.velbelix.examapp.data.DataStore;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.dialogs.ScheduleEntryDialog;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.helper.ScheduledJobService;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.DaySchedule;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ReminderItem;
import ir.velbelix.examapp.model.ScheduleItem;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Views, week bounds and grid data are instance fields. Selection, pending lists, editMode and
 * appContext are static, so they can be reached without an instance until the next onCreate
 * replaces them.
 */
public class WeeklySchedule extends AppCompatActivity {
    /**
     * Editor for the private "p" preferences file, created in onCreate; saveAlarmIds writes the
     * alarm id set through it.
     */
    static SharedPreferences.Editor prefsEditor;
    /**
     * While set, fillCells copies each entry of selectedCells instead of the passed cell.
     * resetEditMode, onResume and the week navigation handlers set it back to false.
     */
    public static boolean editMode;

    private DataStore dataStore;
    
    /**
     * Set to this activity in onCreate. It is the Context for error dialogs, for one grade parse
     * in loadSchedule and for building the upload URL.
     */
    public static Context appContext;
    /**
     * Every cell passed to addCell is appended here; onCreate starts it empty.
     */
    public static ArrayList<ScheduleItem> pendingCells;

    /**
     * Ids waiting to be saved; saveAlarmIds moves them into alarmIdList and then empties this
     * list.
     */
    public static ArrayList<String> pendingAlarmIds;
    /**
     * Grows by every saved batch for the life of this instance, and is merged whole into
     * savedAlarmIds on each save.
     */
    public static ArrayList<String> alarmIdList;
    /**
     * Cells picked in edit mode. fillCells copies them and clears the list, and resetEditMode
     * blanks the matching grid cells. The preview button reads the entry at index 1.
     */
    public static ArrayList<ScheduleItem> selectedCells;
    /**
     * Kept in step with selectedCells by position; the preview button passes entry 1 of this list
     * together with entry 1 of selectedCells.
     */
    public static ArrayList<Integer> selectedCellIndexes;
    /**
     * Mutable copy of the "_idAlarm" string set; saveAlarmIds adds to it and writes the whole set
     * back.
     */
    Set<String> savedAlarmIds;
    SharedPreferences prefs;
   
    /**
     * Last id made by fillCells; it is also added to notificationIds and passed to
     * ScheduleEntryDialog.addScheduleEntry.
     */
    int notificationId;

    /**
     * Laid out horizontally in onCreate; each grid change gives it a new adapter instead of
     * notifying the old one.
     */
    RecyclerView recyclerView;

    FloatingActionButton zoomInButton;
    FloatingActionButton zoomOutButton;
    /**
     * Save area: its click listener disables it, and uploadSchedule enables it again.
     */
    RelativeLayout saveLayout;

    /**
     * Container scaled by the zoom buttons; it is the scheduleLayout view.
     */
    RelativeLayout zoomLayout;

    /**
     * Week navigation areas; onCreate shows them only in modes 1 and 2 with a logged-in user.
     */
    RelativeLayout nextWeekLayout;
    RelativeLayout previousWeekLayout;

    private Button editButton;
    private Button previewButton;
    private Button submitButton;

    /**
     * One DaySchedule per hour, in the order initRows gives: hours 5 to 24, then 1 and 2, so 22
     * rows. Every load replaces the whole list.
     */
    ArrayList<DaySchedule> scheduleRows;
    /**
     * Lookup lists from the last load, handed to every new ScheduleAdapter and to the entry dialog
     * opened by the preview button.
     */
    ArrayList<Category> courses;

    ArrayList<Category> categories;

    ArrayList<Exam> exams;
    ArrayList<Group> grades;
    /**
     * Column headers; updateDateLabels writes a day name and a converted date into each.
     */
    TextView sundayLabel;
    TextView mondayLabel;
    TextView tuesdayLabel;
    TextView wednesdayLabel;
    TextView thursdayLabel;
    TextView fridayLabel;
    TextView saturdayLabel;

    /**
     * Week bounds as slash-separated year/month/day strings, with endDate six days after
     * startDate. They go into every fetch and upload query, and a response's StartDate and EndDate
     * replace them when present.
     */
    String startDate;
    String endDate;
    /**
     * Does the date arithmetic for the week bounds and the conversion of header dates.
     */
    PersianDateConverter dateHelper;

    /**
     * Intent extra "mode", 0 when absent; onCreate checks it and every ScheduleAdapter receives
     * it.
     */
    int mode = 0;

    /**
     * Ids made by fillCells since the last save; the save click empties it.
     */
    private ArrayList<Integer> notificationIds;
    private ScheduleAdapter scheduleAdapter;

    /**
     * Built in onCreate on the Google Play driver. scheduleAlarms queues reminder jobs on it, and
     * cancelJob cancels them by tag.
     */
    com.firebase.jobdispatcher.FirebaseJobDispatcher jobDispatcher;

    /**
     * Finds the grid cell for an hour and a day numbered 1 to 7 by scanning scheduleRows, then
     * stamps both coordinates onto it. The object returned is the one stored in the row, so a
     * caller's changes show in the grid. If no row has that hour, or the day is outside 1 to 7, a
     * new detached empty cell comes back instead and writes to it change nothing. For example,
     * getCell(3, 2) returns a fresh cell, because initRows makes no row for hour 3.
     */
    private ScheduleItem getCell(int hour, int dayOfWeek) {
        // Fallback that is returned when nothing matches; it is never placed in a row.
        ScheduleItem cell = new ScheduleItem("");
        int iHour = 0;
        while (true) {
            if (iHour < scheduleRows.size()) {
                if (scheduleRows.get(iHour).hour == hour) {
                    DaySchedule daySchedule = scheduleRows.get(iHour);
                    switch (dayOfWeek) {
                        case 1:
                            cell = daySchedule.day1Cell;
                            break;
                        case 2:
                            cell = daySchedule.day2Cell;
                            break;
                        case 3:
                            cell = daySchedule.day3Cell;
                            break;
                        case 4:
                            cell = daySchedule.day4Cell;
                            break;
                        case 5:
                            cell = daySchedule.day5Cell;
                            break;
                        case 6:
                            cell = daySchedule.day6Cell;
                            break;
                        case 7:
                            cell = daySchedule.day7Cell;
                            break;
                    }
                    // Stops at the first row with this hour; initRows gives each hour only one
                    // row.
                    break;
                } else {
                    iHour++;
                }
            } else {
                break;
            }
        }
        // The stored cell is changed in place, so later uses such as markCellDone's request and
        // buildScheduleJson's validity check see these coordinates.
        cell.hour = hour;
        cell.dayOfWeek = dayOfWeek;
        return cell;
    }

    /**
     * Loads the week between startDate and endDate for userName. Mode 1 builds the URL from
     * schedule_get_url and mode 2 from schedule_default. The user name is AES-encrypted and
     * URL-encoded. If encryption throws, a stack trace is printed and cryptUsername stays null. A
     * response goes to loadSchedule, which replaces the whole grid. A failure opens a retry dialog
     * that repeats the same call.
     */
    private void fetchSchedule(final Context context, final String userName, int mode) {
        String url = null;
        if (mode == 1) {
            url = UrlBuilder.buildUrl(context, R.string.schedule_get_url);
        } else if (mode == 2) {
            url = UrlBuilder.buildUrl(context, R.string.schedule_default);
        }

        // The key is a string resource; markCellDone and uploadSchedule encrypt the user name with
        // the same key.
        String key = getString(R.string.encrypt_key);
        String cryptUsername = null;
        try {
            cryptUsername = AesEncryptor.encrypt(userName, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The current week bounds go into the query, so startDate and endDate must be set before
        // this call.
        url = url + "&u=" + UrlBuilder.encodeUrl(cryptUsername) + "&sd=" + startDate + "&ed=" + endDate;
        Log.e("u", url);
        // Queued on the shared Volley queue from ResourceManager; both callbacks run after this
        // method has returned.
        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadSchedule(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isActive()) {
                            // Retry resends with the mode the first call used. It dismisses the
                            // dialog only when the new call does not throw.
                            DialogHelper.showMessageDialog(context, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        fetchSchedule(context, userName, mode);
                                        DialogHelper.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
        ));
    }

    /**
     * Copies the entry fields from source to destination, rest flags included. Destination keeps
     * its own hour, day, date and completed flag, so a grid slot takes a selected cell's entry
     * without moving.
     */
    private void copyCell(ScheduleItem source, ScheduleItem destination) {
        destination.activityType = source.activityType;
        destination.title = source.title;
        destination.categoryParent = source.categoryParent;
        destination.categoryCode = source.categoryCode;
        destination.examCode = source.examCode;
        destination.restAmount = source.restAmount;
        destination.restAfter = source.restAfter;
        destination.restBefore = source.restBefore;
    }

    /**
     * Same copy as copyCell, except the two rest flags come from the arguments. fillCells uses
     * this to put a rest flag on only one hour of a block.
     */
    private void copyCellWithRest(ScheduleItem source, ScheduleItem destination, boolean restBefore, Boolean restAfter) {
        destination.activityType = source.activityType;
        destination.title = source.title;
        destination.categoryParent = source.categoryParent;
        destination.categoryCode = source.categoryCode;
        destination.examCode = source.examCode;
        destination.restAmount = source.restAmount;
        destination.restAfter = restAfter;
        destination.restBefore = restBefore;
    }

    /**
     * Rebuilds all state from a schedule response. initRows makes empty rows, storeCell places
     * each CellList entry, and then the course, category, exam and grade lists are filled. A
     * JSONException ends parsing at that point and keeps whatever was filled so far. The headers
     * and adapter are still refreshed afterwards.
     */
    private void loadSchedule(final JSONObject result) {
        try {
            // Fresh rows come first, so cells from the previously shown week do not carry over
            // into this one.
            initRows();
            courses = new ArrayList<>();
            categories = new ArrayList<>();
            exams = new ArrayList<>();
            grades = new ArrayList<>();
            // A response without StartDate keeps the week that was requested; EndDate works the
            // same way.
            startDate = result.has("StartDate") ? result.getString("StartDate") : startDate;
            endDate = result.has("EndDate") ? result.getString("EndDate") : endDate;

            JSONArray cells = result.getJSONArray("CellList");
            for (int i = 0; i < cells.length(); i++) {
                ScheduleItem cell = new ScheduleItem("");
                // storeCell drops a cell whose hour has no row or whose day is outside 1 to 7.
                cell.fromJson((JSONObject) cells.get(i));
                storeCell(cell);
            }
            JSONArray courseList = result.getJSONArray("CourseList");
            for (int i = 0; i < courseList.length(); i++) {
                Category category = new Category();
                category.parseJson(this, (JSONObject) courseList.get(i));
                courses.add(category);
            }

            JSONArray categoryList = result.getJSONArray("CategoryList");
            for (int i = 0; i < categoryList.length(); i++) {
                Category category = new Category();
                category.parseJson(this, (JSONObject) categoryList.get(i));
                categories.add(category);
            }
            JSONArray examList = result.getJSONArray("ExamList");
            for (int i = 0; i < examList.length(); i++) {
                Exam exam = new Exam();
                exam.parseSummary((JSONObject) examList.get(i));
                exams.add(exam);
            }
            JSONArray gradeList = result.getJSONArray("GradeList");
            for (int i = 0; i < gradeList.length(); i++) {
                Group grade = new Group();
                // Passes appContext where the other lists pass this; both refer to this activity
                // once onCreate has run.
                grade.parseJson(appContext, (JSONObject) gradeList.get(i));
                grades.add(grade);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after parsing, so the new bounds are used and the cells just stored also receive
        // their dates.
        updateDateLabels();
        updateAdapter();
    }

    /**
     * A cell counts only when both its day and its hour are non-zero; buildScheduleJson skips the
     * others.
     */
    private boolean isValidCell(ScheduleItem cell) {
        return cell.dayOfWeek != 0 && cell.hour != 0;
    }

    /**
     * Maps one cell to the server's field names, with completed sent as Status 1 or 0. If a put
     * throws, a trace is printed and the fields put so far are returned.
     */
    private JSONObject cellToJson(final ScheduleItem cell) {
        JSONObject result = new JSONObject();
        try {
            result.put("Date", cell.date);
            result.put("DayOfWeek", cell.dayOfWeek);
            result.put("Hour", cell.hour);
            result.put("Title", cell.title);
            result.put("ActivityType", cell.activityType);
            result.put("CategoryParent", cell.categoryParent);
            result.put("CategoryCode", cell.categoryCode);
            result.put("ExamCode", cell.examCode);
            result.put("RestAmount", cell.restAmount);
            result.put("RestBefore", cell.restBefore);
            result.put("RestAfter", cell.restAfter);
            result.put("Status", cell.completed ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resets destination's entry fields to empty values. Its hour, day, date and completed flag
     * stay as they were, so the slot remains in place in the grid.
     */
    private void clearCell(ScheduleItem source, ScheduleItem destination) {
        destination.activityType = 0;
        destination.title = "";
        destination.categoryParent = "";
        destination.categoryCode = 0;
        destination.examCode = 0;
        destination.restAmount = 0;
        destination.restAfter = false;
        destination.restBefore = false;
    }

    /**
     * Puts a parsed cell into the row for its hour, in the column for its day, replacing the cell
     * already there. It returns at the first matching row. A cell whose hour has no row is not
     * stored, and neither is one whose day is outside 1 to 7.
     */
    private void storeCell(final ScheduleItem cell) {
        for (int i = 0; i < scheduleRows.size(); i++) {
            if (scheduleRows.get(i).hour == cell.hour) {
                DaySchedule daySchedule = scheduleRows.get(i);
                switch (cell.dayOfWeek) {
                    case 1:
                        daySchedule.day1Cell = cell;
                        return;
                    case 2:
                        daySchedule.day2Cell = cell;
                        return;
                    case 3:
                        daySchedule.day3Cell = cell;
                        return;
                    case 4:
                        daySchedule.day4Cell = cell;
                        return;
                    case 5:
                        daySchedule.day5Cell = cell;
                        return;
                    case 6:
                        daySchedule.day6Cell = cell;
                        return;
                    case 7:
                        daySchedule.day7Cell = cell;
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Works out the seven dates of the week by adding 1 to 5 days to startDate and taking endDate
     * for the last day. The converted dates go on the headers, and the Gregorian strings go into
     * every row's cells. markCellDone and the upload both read those cell dates.
     */
    private void updateDateLabels() {
        String saturdayDateEn = startDate;
        String sundayDateEn = dateHelper.formatDateAfterDays(saturdayDateEn, "/", 1);
        String mondayDateEn = dateHelper.formatDateAfterDays(saturdayDateEn, "/", 2);
        String tuesdayDateEn = dateHelper.formatDateAfterDays(saturdayDateEn, "/", 3);
        String wednesdayDateEn = dateHelper.formatDateAfterDays(saturdayDateEn, "/", 4);
        String thursdayDateEn = dateHelper.formatDateAfterDays(saturdayDateEn, "/", 5);
        // Used as stored rather than computed, so this column follows the server's EndDate
        // whenever a response supplied one.
        String fridayDateEn = endDate;
        String saturdayDateFa = dateHelper.gregorianToPersian(saturdayDateEn);
        String sundayDateFa = dateHelper.gregorianToPersian(sundayDateEn);
        String mondayDateFa = dateHelper.gregorianToPersian(mondayDateEn);
        String tuesdayDateFa = dateHelper.gregorianToPersian(tuesdayDateEn);
        String wednesdayDateFa = dateHelper.gregorianToPersian(wednesdayDateEn);
        String thursdayDateFa = dateHelper.gregorianToPersian(thursdayDateEn);
        String fridayDateFa = dateHelper.gregorianToPersian(fridayDateEn);
        sundayLabel.setText(getString(R.string.common_saturday) + " " + saturdayDateFa);
        mondayLabel.setText(getString(R.string.common_sunday) + " " + sundayDateFa);
        tuesdayLabel.setText(getString(R.string.common_monday) + " " + mondayDateFa);
        wednesdayLabel.setText(getString(R.string.common_tuesday) + " " + tuesdayDateFa);
        thursdayLabel.setText(getString(R.string.common_wednsday) + " " + wednesdayDateFa);
        fridayLabel.setText(getString(R.string.common_tursday) + " " + thursdayDateFa);
        saturdayLabel.setText(getString(R.string.common_friday) + " " + fridayDateFa);
        // Column-to-date mapping when startDate is day D: day7Cell gets D, day1Cell to day5Cell
        // get D+1 to D+5, and day6Cell gets endDate. That is D+6 once the week navigation has set
        // the bounds.
        for (int i = 0; i < scheduleRows.size(); i++) {
            DaySchedule row = scheduleRows.get(i);
            row.day1Cell.date = sundayDateEn;
            row.day2Cell.date = mondayDateEn;
            row.day3Cell.date = tuesdayDateEn;
            row.day4Cell.date = wednesdayDateEn;
            row.day5Cell.date = thursdayDateEn;
            row.day6Cell.date = fridayDateEn;
            row.day7Cell.date = saturdayDateEn;
        }
    }

    /**
     * Replaces the adapter with a new one over the current lists rather than notifying the old one
     * of changes.
     */
    private void updateAdapter() {
        scheduleAdapter = new ScheduleAdapter(this, scheduleRows, courses, exams, grades, mode, categories);
        recyclerView.setAdapter(scheduleAdapter);
    }

    /**
     * Offers a retry of uploadSchedule. The dialog closes only when the retry call itself does not
     * throw, for example with an encryption error.
     */
    private void showSendError() {
        if (isActive()) {
            DialogHelper.showMessageDialog(WeeklySchedule.appContext, getString(R.string.schedule_message_errorsaving), getString(R.string.common_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        uploadSchedule();
                        DialogHelper.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private boolean isActive() {
        return true;
    }

    /**
     * Builds 22 empty rows in display order. Hours 3 and 4 get no row, which is why fillCells
     * stops at hour 3 and getCell returns a detached cell for those hours.
     */
    private void initRows() {
        scheduleRows = new ArrayList<>();
        scheduleRows.add(new DaySchedule(5));
        scheduleRows.add(new DaySchedule(6));
        scheduleRows.add(new DaySchedule(7));
        scheduleRows.add(new DaySchedule(8));
        scheduleRows.add(new DaySchedule(9));
        scheduleRows.add(new DaySchedule(10));
        scheduleRows.add(new DaySchedule(11));
        scheduleRows.add(new DaySchedule(12));
        scheduleRows.add(new DaySchedule(13));
        scheduleRows.add(new DaySchedule(14));
        scheduleRows.add(new DaySchedule(15));
        scheduleRows.add(new DaySchedule(16));
        scheduleRows.add(new DaySchedule(17));
        scheduleRows.add(new DaySchedule(18));
        scheduleRows.add(new DaySchedule(19));
        scheduleRows.add(new DaySchedule(20));
        scheduleRows.add(new DaySchedule(21));
        scheduleRows.add(new DaySchedule(22));
        scheduleRows.add(new DaySchedule(23));
        scheduleRows.add(new DaySchedule(24));
        scheduleRows.add(new DaySchedule(1));
        scheduleRows.add(new DaySchedule(2));
    }

    /**
     * Builds the upload body: service key and type, the user name as plain text, the week bounds
     * and a Cells array. A JSONException while putting the header fields is printed and the build
     * goes on, so the cells are still added.
     */
    private JSONObject buildScheduleJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("k", getString(R.string.service_key));
            payload.put("a", getString(R.string.service_type));
            payload.put("UserName", UserSession.getInstance().userName);
            payload.put("StartDate", startDate);
            payload.put("EndDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Scans row by row and, within a row, day1Cell to day7Cell. For example, a row for hour 8
        // with only day3Cell placed adds one entry with Hour 8 and DayOfWeek 3.
        JSONArray cellList = new JSONArray();
        for (int i = 0; i < scheduleRows.size(); i++) {
            DaySchedule row = scheduleRows.get(i);
            if (isValidCell(row.day1Cell)) {
                cellList.put(cellToJson(row.day1Cell));
            }
            if (isValidCell(row.day2Cell)) {
                cellList.put(cellToJson(row.day2Cell));
            }
            if (isValidCell(row.day3Cell)) {
                cellList.put(cellToJson(row.day3Cell));
            }
            if (isValidCell(row.day4Cell)) {
                cellList.put(cellToJson(row.day4Cell));
            }
            if (isValidCell(row.day5Cell)) {
                cellList.put(cellToJson(row.day5Cell));
            }
            if (isValidCell(row.day6Cell)) {
                cellList.put(cellToJson(row.day6Cell));
            }
            if (isValidCell(row.day7Cell)) {
                cellList.put(cellToJson(row.day7Cell));
            }
        }
        try {
            payload.put("Cells", cellList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Builds a job for one reminder. Year, month, day and hour come from the reminder's Calendar.
     * The minute is forced to 50 and the seconds to 0, whatever the reminder's own minute.
     */
    public com.firebase.jobdispatcher.Job buildReminderJob(com.firebase.jobdispatcher.FirebaseJobDispatcher jobDispatcher, ReminderItem reminder) {
        // Reads the fields from the reminder's own Calendar and rebuilds the target in a fresh
        // Calendar in the device's default time zone.
        int year = reminder.time.get(Calendar.YEAR);
        int month = reminder.time.get(Calendar.MONTH);
        int day = reminder.time.get(Calendar.DAY_OF_MONTH);
        int hour = reminder.time.get(Calendar.HOUR_OF_DAY);
        int minute = 50;

        Calendar cal = Calendar.getInstance();
        // The month is still zero-based as Calendar returned it, so set receives it unchanged.
        cal.set(year, month, day, hour, minute, 0);

        // The pattern has no date part, so d1 and d2 hold times of day only; the delay below is
        // taken from the full dates instead.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss aa");
        Date date1 = java.util.Calendar.getInstance().getTime();

        // Round-trips the target through its toString text and the Date(String) parser, which
        // drops any milliseconds.
        Date date2 = new Date(String.valueOf(cal.getTime()));
        String date_time = simpleDateFormat.format(date1);
        String date_time2 = simpleDateFormat.format(date2);

        Date d1 = null;
        Date d2 = null;
        try {
            d1 = simpleDateFormat.parse(date_time);
            d2 = simpleDateFormat.parse(date_time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Seconds from now until the reminder's date and time
        long diff = cal.getTimeInMillis() - date1.getTime();
        // Integer division truncates. For example, 3,600,500 ms gives 3,600 seconds, which makes
        // the window start one hour from now.
        long diffSeconds = diff / 1000;

        Bundle b2 = new Bundle();
        // The notification text joins subject, location, a fixed phrase and suffix with separators
        // between them.
        b2.putString("Content", reminder.subject + " . " + reminder.location
                + ".  \u062f\u0647 \u062f\u0642\u06cc\u0642\u0647 \u0645\u0627\u0646\u062f\u0647 \u0628\u0647 \u0634\u0631\u0648\u0639 .   "
                + reminder.suffix);
        b2.putString("Title", reminder.title);
        // Target instant in epoch milliseconds, stored under "tag".
        b2.putLong("tag", cal.getTimeInMillis());

        Job.Builder job = jobDispatcher.newJobBuilder();
        // With the FOREVER lifetime the job stays queued across device reboots instead of ending
        // with the app process.
        job.setLifetime(com.firebase.jobdispatcher.Lifetime.FOREVER);
        job.setService(ScheduledJobService.class);
        // The job tag is the target time's toString text; cancelJob must receive this exact string
        // to cancel the job.
        job.setTag(String.valueOf(cal.getTime()));
        // A one-shot job: it fires once inside its window and is not repeated.
        job.setRecurring(false);
        job.setExtras(b2);
        // Both bounds come from diffSeconds, one second apart.
        job.setTrigger(com.firebase.jobdispatcher.Trigger.executionWindow((int) diffSeconds, (int) diffSeconds + 1));
        // If the job service asks for a reschedule, the retry delay grows exponentially.
        job.setRetryStrategy(com.firebase.jobdispatcher.RetryStrategy.DEFAULT_EXPONENTIAL);

        return job.build();
    }

    /**
     * Reports to the server that the cell at cell.date, day and hour is done. On success the
     * matching grid cell is marked completed, a new adapter is set, and the list scrolls back to
     * position. On failure a retry dialog repeats the whole call with the same cell and position.
     */
    public void markCellDone(final ScheduleItem cell, final int position) {
        String url = UrlBuilder.buildUrl(this, R.string.schedule_conftask_url);

        String key = getString(R.string.encrypt_key);
        String cryptUsername = null;
        try {
            cryptUsername = AesEncryptor.encrypt(UserSession.getInstance().userName, key);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // cell.date comes from updateDateLabels. Date, day and hour go into the query as raw
        // values, and only the encrypted name is URL-encoded.
        url = url + "&d=" + cell.date + "&w=" + cell.dayOfWeek + "&h=" + cell.hour + "&u=" + UrlBuilder.encodeUrl(cryptUsername);

        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Finds the cell again by its coordinates rather than using the argument, so the
                // flag lands on the object now in the grid even if loadSchedule replaced the rows
                // in the meantime.
                ScheduleItem selected = getCell(cell.hour, cell.dayOfWeek);
                selected.completed = true;
                // The same adapter arguments as updateAdapter, but scheduleAdapter is not updated
                // here.
                recyclerView.setAdapter(new ScheduleAdapter(WeeklySchedule.this, scheduleRows, courses, exams, grades, mode, categories));
                recyclerView.scrollToPosition(position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isActive()) {
                    DialogHelper.showMessageDialog(appContext, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                markCellDone(cell, position);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }));
    }

    /**
     * Adds cell to pendingCells, empties the grid slot at the cell's hour and day, and redraws.
     * When no row has that hour, the emptied cell is a detached one and the grid shows no change.
     */
    public void addCell(ScheduleItem cell, int hourCount, int position) {
        pendingCells.add(cell);
        ScheduleItem selected = getCell(cell.hour, cell.dayOfWeek);
        clearCell(cell, selected);
        recyclerView.setAdapter(new ScheduleAdapter(this, scheduleRows, courses, exams, grades, mode, categories));
    }

    /**
     * Fills hourCount consecutive hours of one day. In edit mode every selected cell is copied into
     * its own slot and the hours after it. Otherwise cell is copied from its own hour onward.
     * Stepping wraps 24 to 1 and stops at hour 3, so starting at 23 with hourCount 5 fills only 23,
     * 24, 1 and 2.
     */
    public void fillCells(ScheduleItem cell, int hourCount, int position, int reminderPosition) {

        // Each selected cell gets its own id and is copied down its own column, starting at its
        // own hour.
        if (editMode == true) {
            Random rand = new Random();

            for (int k = 0; k < selectedCells.size(); k++) {
                // The current time is cast to int, then 65 to 499 is added, so ids made in the
                // same millisecond can still differ. The cast keeps only the low 32 bits of the
                // millisecond clock, so the id may be negative.
                notificationId = (int) System.currentTimeMillis() + rand.nextInt(435) + 65;
                notificationIds.add(notificationId);
                ScheduleEntryDialog.addScheduleEntry(notificationId);

                // The block starts at the selected cell's hour, not at cell.hour.
                int hour = selectedCells.get(k).hour;

                // This loop uses the same wrap and hour-3 stop as the single-cell path below.
                for (int i = 0; i < hourCount; i++) {
                    ScheduleItem selected;
                    selected = getCell(hour, selectedCells.get(k).dayOfWeek);

                    // copyCell keeps the selected cell's own rest flags on every hour of its
                    // block, unlike the single-cell path, which limits rest to one hour.
                    copyCell(selectedCells.get(k), selected);

                    hour++;
                    if (hour > 24) {
                        hour = 1;
                    }
                    // Hours 3 and 4 are not part of the schedule
                    if (hour > 2 && hour < 5) {
                        break;
                    }
                }
            }
        } else if (editMode == false) {
            // The single-cell path uses the raw clock value as the id, with no random offset.
            notificationId = (int) System.currentTimeMillis();
            notificationIds.add(notificationId);
            ScheduleEntryDialog.addScheduleEntry(notificationId);

            int hour = cell.hour;

            // Index within the block that receives a rest flag; -1 means no hour gets one.
            int restPos = -1;

            // Rest goes on the first or last hour of the block, and only when the block spans more
            // than one hour. restAfter wins over restBefore. With hourCount 3 and restAfter, only
            // the third hour gets restAfter. With hourCount 1 both flags end up false.
            if (hourCount > 1) {
                if (cell.restAfter) {
                    restPos = hourCount - 1;
                } else if (cell.restBefore) {
                    restPos = 0;
                }
            }

            for (int i = 0; i < hourCount; i++) {

                ScheduleItem selected;
                selected = getCell(hour, cell.dayOfWeek);

                boolean restBefore = false;
                boolean restAfter = false;
                // Example with hourCount 3 and restBefore only: restPos is 0, so step 0 gets
                // restBefore and steps 1 and 2 get neither flag.
                if (i == restPos) {
                    if (restPos == 0) {
                        restBefore = true;
                    } else if (restPos == hourCount - 1) {
                        restAfter = true;
                    }
                }

                copyCellWithRest(cell, selected, restBefore, restAfter);

                hour++;
                if (hour > 24) {
                    hour = 1;
                }
                // The gap check runs after advancing. Starting at hour 2 with hourCount 2 fills
                // only hour 2, because the next hour is 3.
                if (hour > 2 && hour < 5) {
                    break;
                }
            }
        }
        // The only adapter constructed with reminderPosition. The selections are cleared
        // afterwards in both modes, so the next fill starts with none.
        recyclerView.setAdapter(new ScheduleAdapter(this, scheduleRows, courses, exams, grades, mode, categories, reminderPosition));
        // Only the single-cell path scrolls back to the cell's position.
        if (editMode == false) recyclerView.scrollToPosition(position);
        selectedCells.clear();
        selectedCellIndexes.clear();

    }

    /**
     * Cancels a queued job by tag; the tag must match the one buildReminderJob set, which is the
     * target time's toString text.
     */
    public void cancelJob(String tag) {

        jobDispatcher.cancel(tag);

    }

    /**
     * Wraps the base context so the default font configured in onCreate through CalligraphyConfig
     * applies to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Moves pending ids into alarmIdList, merges the whole list into savedAlarmIds, and writes the
     * set under "_idAlarm" with a synchronous commit. Being a set, an id saved twice is stored
     * once. pendingAlarmIds is emptied last.
     */
    private void saveAlarmIds() {
        for (int i = 0; i < pendingAlarmIds.size(); i++) {
            alarmIdList.add(pendingAlarmIds.get(i));
        }
        savedAlarmIds.addAll(alarmIdList);
        prefsEditor.putStringSet("_idAlarm", savedAlarmIds);
        prefsEditor.commit();
        pendingAlarmIds.clear();
    }

    /**
     * Sets up fonts, preferences, the static lists, the job dispatcher and the views. It then
     * works out this week's bounds, loads the week in modes 1 and 2 when a user is logged in, and
     * wires every button. Each static list is replaced with a new one here.
     */
    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the default font is configured before the layout
        // inflates.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_weekly_schedule);
        AdTrace.trackEvent(new AdTraceEvent("YOUR_ADTRACE_EVENT_TOKEN"));
        notificationIds = new ArrayList<>();

        // The editor and the reader both point at the same private "p" preferences file.
        prefsEditor = getSharedPreferences("p", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("p", MODE_PRIVATE);
        alarmIdList = new ArrayList<>();
        savedAlarmIds = new HashSet<>();
        // A copy of the stored set replaces the empty HashSet (the set that preferences return
        // must not be changed), and an empty ArraySet is the default.
        // android.util.ArraySet needs API 23, matching the @TargetApi(23) on onCreate.
        savedAlarmIds = new HashSet<>(prefs.getStringSet("_idAlarm",new ArraySet<>()));
        pendingAlarmIds = new ArrayList<>();

        pendingCells = new ArrayList<>();

        // Must be set before any load, because loadSchedule and uploadSchedule read appContext.
        appContext = this;

        // Jobs are queued through the Google Play driver.
        jobDispatcher = new com.firebase.jobdispatcher.FirebaseJobDispatcher(new com.firebase.jobdispatcher.GooglePlayDriver(this));

        ArrayList<Long> mMultiply = new ArrayList<>();
        ArrayList<Long> mJulianDay = new ArrayList<>();

        dataStore = DataStore.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeeklySchedule.this.finish();
            }
        });

        Intent intent = getIntent();
        try {
            // getIntExtra returns 0 when the extra is missing; the catch also falls back to 0.
            mode = intent.getIntExtra("mode", 0);
        } catch (Exception e) {
            mode = 0;
        }
        zoomLayout = (RelativeLayout) findViewById(R.id.scheduleLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);
        zoomInButton = (FloatingActionButton) findViewById(R.id.fabZoomIn);
        zoomOutButton = (FloatingActionButton) findViewById(R.id.fabZoomOut);

        ScrollView scrollView = (ScrollView) findViewById(R.id.weeklyScrollView);

        sundayLabel = (TextView) findViewById(R.id.tvSunday);
        mondayLabel = (TextView) findViewById(R.id.tvMonday);
        tuesdayLabel = (TextView) findViewById(R.id.tvTuesday);
        wednesdayLabel = (TextView) findViewById(R.id.tvWednesday);
        thursdayLabel = (TextView) findViewById(R.id.tvThursday);
        fridayLabel = (TextView) findViewById(R.id.tvFriday);
        saturdayLabel = (TextView) findViewById(R.id.tvSaturday);

        nextWeekLayout = (RelativeLayout) findViewById(R.id.nextWeekLayout);
        previousWeekLayout = (RelativeLayout) findViewById(R.id.previousWeekLayout);

        editButton = (Button) findViewById(R.id.mainEditButton);
        previewButton = (Button) findViewById(R.id.previewBtn);
        submitButton = (Button) findViewById(R.id.mainSubmitButton);

        // Start state: edit mode off, so the preview button is hidden.
        editButton.setText(R.string.btn_group_item);
        previewButton.setVisibility(View.GONE);

        // Toggles edit mode. Entering it relabels the button and shows preview. Leaving goes
        // through resetEditMode, which also blanks the selected cells in the grid.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    editMode = true;
                    editButton.setText(R.string.btn_cancel);
                    previewButton.setVisibility(View.VISIBLE);
                } else if (editMode) {
                    resetEditMode();
                }
            }
        });

        // Created after the listener is attached but before any click can run, because click
        // handlers run only after onCreate returns.
        selectedCells = new ArrayList<>();
        selectedCellIndexes = new ArrayList<>();

        // Replaces the grid with the week the schedule_default URL returns; nothing is uploaded.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSchedule(WeeklySchedule.this,UserSession.getInstance().userName,2);
            }
        });

        // With two or more selections, opens the entry dialog on the second selection and its
        // index. With fewer, it shows a help dialog instead.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCells.size() > 1) {
                    Dialog dialog = new ScheduleEntryDialog(WeeklySchedule.this, selectedCells.get(1), WeeklySchedule.this.courses, WeeklySchedule.this.exams, WeeklySchedule.this.grades, selectedCellIndexes.get(1), WeeklySchedule.this.categories);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    Dialog helpDialog = new Dialog(WeeklySchedule.this);
                    // The feature has to be requested before setContentView.
                    helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    helpDialog.setContentView(R.layout.dialog_schedule_help);
                    ((Button) helpDialog.findViewById(R.id.btnOkay)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpDialog.dismiss();
                        }
                    });
                    helpDialog.show();
                    helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    helpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        // The rows scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Today as yyyy/MM/dd, split into integers so it can be compared with the computed week
        // bounds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();

        String todays_date = sdf.format(c.getTime());

        long milliSec = c.getTimeInMillis();

        String[] parts = todays_date.split("/");
        String day = parts[2];
        String month = parts[1];
        String year = parts[0];
        int iDay = Integer.valueOf(day).intValue();
        int iMonth = Integer.valueOf(month).intValue();
        int iYear = Integer.valueOf(year).intValue();
        dateHelper = new PersianDateConverter();
        // The week starts at formatStartOfWeek and ends six days later.
        startDate = dateHelper.formatStartOfWeek("/");
        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);

        String[] firstParts = startDate.split("/");
        String firstDay = firstParts[2];
        String firstMonth = firstParts[1];
        String firstYear = firstParts[0];
        int firstiDay = Integer.valueOf(firstDay).intValue();
        int firstiMonth = Integer.valueOf(firstMonth).intValue();
        int firstiYear = Integer.valueOf(firstYear).intValue();

        String[] lastParts = endDate.split("/");
        String lastDay = lastParts[2];
        String lastMonth = lastParts[1];
        String lastYear = lastParts[0];
        int lastiDay = Integer.valueOf(lastDay).intValue();
        int lastiMonth = Integer.valueOf(lastMonth).intValue();
        int lastiYear = Integer.valueOf(lastYear).intValue();

        // All three set calls start from the same Calendar and keep its current time of day, so
        // the three instants differ only in their date fields.
        c.set(firstiYear, firstiMonth, firstiDay);
        long fromDate = c.getTimeInMillis();

        c.set(lastiYear, lastiMonth, lastiDay);
        long toDate = c.getTimeInMillis();

        c.set(iYear, iMonth, iDay);
        long checkDate = c.getTimeInMillis();

        // True when today lies outside the computed week
        boolean outsideWeek = (fromDate >= checkDate && fromDate != checkDate) || (checkDate >= toDate && checkDate != toDate);

        if (outsideWeek) {
            Calendar calendar = Calendar.getInstance();

            // The Saturday picked is the one in the current week as the default locale defines the
            // week. startDate becomes the Saturday seven days before it, and endDate the Friday six
            // days after startDate.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            startDate = simpleDateFormat.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            endDate = simpleDateFormat.format(calendar.getTime());

        }

        // Mode 1 is read-only, with save, edit and submit hidden. Mode 2 shows save. Both modes
        // load through fetchSchedule with mode 1; the mode 2 URL is used only by the submit button.
        // Any other mode, or no login, loads nothing.
        if (mode == 1) {
            if (SessionManager.isLoggedIn()) {
                fetchSchedule(this, UserSession.getInstance().userName, 1);
                saveLayout.setVisibility(View.INVISIBLE);
                setTitle(R.string.schedule_currentplan);

                nextWeekLayout.setVisibility(View.VISIBLE);
                previousWeekLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
            }
        } else if (mode == 2) {
            if (SessionManager.isLoggedIn()) {
                fetchSchedule(this, UserSession.getInstance().userName, 1);
                saveLayout.setVisibility(View.VISIBLE);

                nextWeekLayout.setVisibility(View.VISIBLE);
                previousWeekLayout.setVisibility(View.VISIBLE);

                setTitle(R.string.schedule_newplan);
            }
        }
        // Each click adds 1 to both scale factors, for example from 1 to 2.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = zoomLayout.getScaleX();
                float y = zoomLayout.getScaleY();

                zoomLayout.setScaleX(x + 1);
                zoomLayout.setScaleY(y + 1);
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = zoomLayout.getScaleX();
                float y = zoomLayout.getScaleY();

                // The scale steps back down to 1, the normal size, and no further.
                zoomLayout.setScaleX(Math.max(x - 1, 1));
                zoomLayout.setScaleY(Math.max(y - 1, 1));
            }
        });


        // The order matters: pending alarm ids are stored, reminder jobs are queued and the
        // reminders emptied, and then the grid is uploaded. An exception from uploadSchedule is
        // printed, and notificationIds is emptied either way.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLayout.setEnabled(false);
                saveAlarmIds();
                scheduleAlarms();
                try {
                    uploadSchedule();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notificationIds.clear();
            }
        });

        // For a logged-in user, moves to the week after endDate: startDate becomes endDate plus
        // one day, and endDate six days after that. Then the week reloads. If reminders are
        // waiting to be saved, a confirm dialog asks first, and confirming drops them. The edit
        // state below is reset on every click.
        nextWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.isLoggedIn()) {
                    if (dataStore.reminders.size() <= 0) {
                        startDate = dateHelper.formatDateAfterDays(endDate, "/", 1);
                        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                        fetchSchedule(WeeklySchedule.this, UserSession.getInstance().userName, 1);
                    } else {
                        Dialog dialog = new Dialog(WeeklySchedule.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_schedule_confirm);
                        Button confirmButton = (Button) dialog.findViewById(R.id.btnConfirm);
                        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDate = dateHelper.formatDateAfterDays(endDate, "/", 1);
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                                fetchSchedule(WeeklySchedule.this, UserSession.getInstance().userName, 1);
                                // The old week's unsaved reminders are dropped rather than
                                // scheduled.
                                dataStore.reminders = new ArrayList<>();
                                dialog.dismiss();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                }
                editMode = false;
                editButton.setText(R.string.btn_group_item);
                previewButton.setVisibility(View.GONE);
                selectedCells.clear();
                selectedCellIndexes.clear();
            }
        });


        // Moves back seven days from startDate and reloads, with the same confirm step when
        // reminders are waiting to be saved.
        previousWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.isLoggedIn()) {
                    if (dataStore.reminders.size() <= 0) {
                        // Example: startDate on day D becomes D-7, and endDate becomes D-1.
                        startDate = dateHelper.formatDateAfterDays(startDate, "/", -7);
                        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                        fetchSchedule(WeeklySchedule.this, UserSession.getInstance().userName, 1);
                    } else {
                        Dialog dialog = new Dialog(WeeklySchedule.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_schedule_confirm);
                        Button confirmButton = (Button) dialog.findViewById(R.id.btnConfirm);
                        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDate = dateHelper.formatDateAfterDays(startDate, "/", -7);
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                                fetchSchedule(WeeklySchedule.this, UserSession.getInstance().userName, 1);
                                dataStore.reminders = new ArrayList<>();
                                dialog.dismiss();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Here the edit reset runs only inside the logged-in branch; in the next-week
                    // handler it runs on every click.
                    editMode = false;
                    editButton.setText(R.string.btn_group_item);
                    previewButton.setVisibility(View.GONE);
                    selectedCells.clear();
                    selectedCellIndexes.clear();
                }
            }
        });

    }

    /**
     * Queues a job for each reminder still ahead of now, then empties
     * dataStore.reminders whether or not any job was queued.
     */
    private void scheduleAlarms() {
        // Now is read once for the whole loop.
        Calendar calendar = Calendar.getInstance();

        // Calendar.after compares the two instants, so a reminder at exactly this millisecond is
        // not scheduled.
        for (int i = 0; i < dataStore.reminders.size(); i++) {

            // only reminders still ahead of now are scheduled
            if (dataStore.reminders.get(i).time.after(calendar)) {

                jobDispatcher.schedule(buildReminderJob(jobDispatcher, dataStore.reminders.get(i)));

            }
        }
        dataStore.reminders.clear();

    }

    /**
     * Uploads the grid for startDate to endDate. State 0 in the response means saved: a toast
     * shows and the week is reloaded through fetchSchedule so the grid matches the server. Any
     * other state, an unreadable response or a failed request shows the retry dialog. Encryption
     * failures are thrown to the caller before anything is queued.
     */
    private void uploadSchedule() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Built before the request, so the body reflects the grid at the moment of saving.
        JSONObject payload = buildScheduleJson();
        String key = getString(R.string.encrypt_key);
        String cryptUsername = AesEncryptor.encrypt(UserSession.getInstance().userName, key);
        // The week bounds go in both the query and the body.
        String url = UrlBuilder.buildUrl(WeeklySchedule.appContext, R.string.schedule_add_url) + "&u=" + UrlBuilder.encodeUrl(cryptUsername) + "&sd=" + startDate + "&ed=" + endDate;

        com.android.volley.RequestQueue queue = ResourceManager.getInstance().getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws when State is missing or not a number; the catch below then
                    // shows the retry dialog.
                    if (response.getInt("State") == 0) {
                        TastyToast.makeText(WeeklySchedule.this, getString(R.string.schedule_message_saved), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                        fetchSchedule(WeeklySchedule.this, UserSession.getInstance().userName, 1);

                    } else {
                        showSendError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSendError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSendError();
            }
        });


        // Save is enabled again here, before the response arrives.
        saveLayout.setEnabled(true);
        queue.add(request);
    }

    /**
     * Tells the tracking SDK the activity paused; onResume makes the matching call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
        // Coming back to the screen leaves edit mode off.
        editMode = false;
    }

    /**
     * Leaves edit mode and undoes the selection. Each grid cell that matches a selected entry in
     * hour and day, and is not completed, becomes a new empty cell with its selected flag cleared;
     * completed cells stay. Fresh selection lists and a new adapter are then installed. The scan
     * checks 22 rows by 7 columns, 154 cells, against every selection.
     */
    public void resetEditMode() {
        editMode = false;
        editButton.setText(R.string.btn_group_item);
        previewButton.setVisibility(View.GONE);

        for (int rows = 0; rows < scheduleRows.size(); rows++) {
            for (int cols = 1; cols <= 7; cols++) {
                ScheduleItem selectedCell = new ScheduleItem("");
                switch (cols) {
                    case 1:
                        selectedCell = scheduleRows.get(rows).day1Cell;
                        break;
                    case 2:
                        selectedCell = scheduleRows.get(rows).day2Cell;
                        break;
                    case 3:
                        selectedCell = scheduleRows.get(rows).day3Cell;
                        break;
                    case 4:
                        selectedCell = scheduleRows.get(rows).day4Cell;
                        break;
                    case 5:
                        selectedCell = scheduleRows.get(rows).day5Cell;
                        break;
                    case 6:
                        selectedCell = scheduleRows.get(rows).day6Cell;
                        break;
                    case 7:
                        selectedCell = scheduleRows.get(rows).day7Cell;
                        break;
                }
                // Only entries whose selected flag is set are matched; an unselected entry in the
                // list leaves its cell alone.
                for (int k = 0; k < selectedCells.size(); k++) {

                    if (selectedCells.get(k).selected) {
                        if ((selectedCell.hour == selectedCells.get(k).hour && selectedCell.completed == false) && selectedCell.dayOfWeek == selectedCells.get(k).dayOfWeek) {
                            switch (selectedCell.dayOfWeek) {
                                case 1:
                                    scheduleRows.get(rows).day1Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day1Selected = false;
                                    break;
                                case 2:
                                    scheduleRows.get(rows).day2Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day2Selected = false;
                                    break;
                                case 3:
                                    scheduleRows.get(rows).day3Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day3Selected = false;
                                    break;
                                case 4:
                                    scheduleRows.get(rows).day4Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day4Selected = false;
                                    break;
                                case 5:
                                    scheduleRows.get(rows).day5Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day5Selected = false;
                                    break;
                                case 6:
                                    scheduleRows.get(rows).day6Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day6Selected = false;
                                    break;
                                case 7:
                                    scheduleRows.get(rows).day7Cell = new ScheduleItem("");
                                    scheduleRows.get(rows).day7Selected = false;
                                    break;
                            }
                        }
                    }
                }

            }
        }
        // New lists are created instead of clearing the old ones, so any other holder of the old
        // lists keeps its contents.
        selectedCells = new ArrayList<>();
        selectedCellIndexes = new ArrayList<>();

        scheduleAdapter = new ScheduleAdapter(WeeklySchedule.this, scheduleRows, courses, exams, grades, mode, categories);
        recyclerView.setAdapter(scheduleAdapter);
    }

}
