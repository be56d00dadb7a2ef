/*
 * Shows the logged-in user's schedule as a grid of hour rows by weekday. onCreate sets both dates
 * to today, labels the screen with today's Persian weekday and date, and calls fetchPlan.
 * fetchPlan's reply goes to parsePlan, which rebuilds the empty rows with buildCells and places
 * each CellList item with setCell. It then reloads the course, category, exam and grade lists, and
 * bindAdapter hands everything to WeekScheduleAdapter. markCellDone reports one item to the server
 * and, on success, flags the stored item as completed and rebinds the grid. Network errors open a
 * retry dialog that repeats the same call.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.WeekScheduleAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.DaySchedule;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ScheduleItem;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DailyPlanShowcase extends AppCompatActivity {
    /**
     * One DaySchedule per hour row, in the order set by buildCells. It is null until the first
     * response is parsed, and every parse replaces it.
     */
    ArrayList<DaySchedule> cells;
    ArrayList<Group> grades;
    ArrayList<Category> categories;
    ArrayList<Category> courses;
    ArrayList<Exam> exams;
    /**
     * Today's date as yyyy/MM/dd at first, then replaced by the server's StartDate when present.
     * fetchPlan reads it at call time, so a later retry sends the server's value.
     */
    String startDate;
    String endDate;
    /**
     * Today's English weekday name, taken in onCreate and reused when markCellDone rebuilds the
     * adapter.
     */
    String dayName;
    RecyclerView recyclerView;
    private WeekScheduleAdapter planAdapter;
    PersianDateConverter dateHelper;
    TextView dateLabel;

    /**
     * Set in onCreate before the first fetch. parsePlan uses it for the grade list, and markCellDone
     * uses it for its retry dialog.
     */
    public static Context appContext;

    /**
     * Weekdays run as in java.util.Calendar, 1 = Sunday to 7 = Saturday, as the server and
     * WeekScheduleAdapter number them. Returns the stored item in the row with this
     * hour and stamps hour and dayOfWeek on it. If no row has this hour, or weekDay is outside 1..7,
     * a new blank item is returned that is not part of cells, so changes to it are never shown.
     */
    private ScheduleItem findCell(int hour, int weekDay){
        // Fallback returned when no row matches; it is never added to cells.
        ScheduleItem cell = new ScheduleItem("");

        for (int i = 0; i <cells.size(); i++){
            if (cells.get(i).hour == hour){
                DaySchedule row = cells.get(i);
                switch (weekDay){
                    case 1:
                        cell =  row.day1Cell;
                        break;
                    case 2:
                        cell =  row.day2Cell;
                        break;
                    case 3:
                        cell =  row.day3Cell;
                        break;
                    case 4:
                        cell =  row.day4Cell;
                        break;
                    case 5:
                        cell =  row.day5Cell;
                        break;
                    case 6:
                        cell =  row.day6Cell;
                        break;
                    case 7:
                        cell =  row.day7Cell;
                        break;
                }
                // The hours in buildCells are unique, so the search stops at the first and only
                // matching row.
                break;
            }
        }
        // When a row matched, these assignments write onto the stored item itself. For example,
        // findCell(9, 3) returns the Tuesday item of the hour-9 row with hour 9 and dayOfWeek 3
        // set on it.
        cell.hour = hour;
        cell.dayOfWeek = weekDay;

        return cell;
    }

    /**
     * Maps the English weekday names produced by the Locale.US "EEEE" format to Persian labels for
     * the date line; for example, "Monday" gives its Persian name. Any other string yields an
     * empty label.
     */
    private String dayToPersian(String day){
        String result = "";
        switch (day){
            case "Saturday":
                result = "شنبه";
                break;
            case "Sunday":
                result = "یک شنبه";
                break;
            case "Monday":
                result = "دو شنبه";
                break;
            case "Tuesday":
                result = "سه شنبه";
                break;
            case "Wednesday":
                result = "چهار شنبه";
                break;
            case "Thursday":
                result = "پنج شنبه";
                break;
            case "Friday":
                result = "جمعه";
                break;
        }
        return result;
    }

    private void fetchPlan(final Context context, final String user){
        String requestUrl = UrlBuilder.buildServiceUrl(context,R.string.schedule_get_url);
        String encryptedUser = null;
        try {
            // If encryption throws, the trace is printed and the request still goes out with null
            // passed to encodeUrl.
            encryptedUser = AesEncryptor.encrypt(user,this.getString(R.string.encrypt_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dates are appended without URL-encoding, so their slashes go into the query as they
        // are.
        requestUrl += "&u=" + UrlBuilder.encodeUrl(encryptedUser)
                + "&sd=" + startDate
                + "&ed=" + endDate;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl,new JSONObject(), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response){
                // Every successful response is parsed; the body is not checked for an error status
                // here.
                parsePlan(response);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // isActive always returns true, so each failure shows the retry dialog. The retry
                // reuses the same context and user but reads startDate and endDate again.
                if (isActive()) {
                    DialogHelper.showMessageDialog(context, DailyPlanShowcase.this.getString(R.string.error_connection), DailyPlanShowcase.this.getString(R.string.common_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                fetchPlan(context,user);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        ResourceManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Stores the item in the row matching its hour and the column for its dayOfWeek (1 = Sunday).
     * Items whose hour has no row in buildCells, or whose dayOfWeek is outside 1..7, are dropped
     * without notice.
     */
    private void setCell(ScheduleItem cell){
        // Linear search over the 22 rows; a later item for the same hour and day replaces an
        // earlier one.
        for (int i = 0; i <cells.size(); i++){
            if (cells.get(i).hour == cell.hour){
                DaySchedule row = cells.get(i);
                switch (cell.dayOfWeek){
                    case 1:
                        row.day1Cell = cell;
                        break;
                    case 2:
                        row.day2Cell = cell;
                        break;
                    case 3:
                        row.day3Cell = cell;
                        break;
                    case 4:
                        row.day4Cell = cell;
                        break;
                    case 5:
                        row.day5Cell = cell;
                        break;
                    case 6:
                        row.day6Cell = cell;
                        break;
                    case 7:
                        row.day7Cell = cell;
                        break;
                }
                break;
            }
        }
    }

    /**
     * buildCells runs first so each response starts from empty rows, and the four lists are reset
     * so nothing carries over from an earlier load. A missing array key throws and skips every
     * later section, leaving those lists empty.
     */
    private void parsePlan(JSONObject jsonObject){
        try {
            buildCells();
            courses = new ArrayList<>();
            categories = new ArrayList<>();
            exams = new ArrayList<>();
            grades = new ArrayList<>();

            // The server's dates replace the request's dates and are used by any later fetchPlan
            // call.
            if (jsonObject.has("StartDate")){
                startDate = jsonObject.getString("StartDate");
            }

            if (jsonObject.has("EndDate")){
                endDate = jsonObject.getString("EndDate");
            }

            JSONArray jsonArray = jsonObject.getJSONArray("CellList");
            for (int i = 0; i < jsonArray.length(); i++) {
                ScheduleItem cell = new ScheduleItem("");
                cell.fromJson((JSONObject) jsonArray.get(i));
                // setCell drops items for hours without a row, such as 3 or 4.
                setCell(cell);
            }


            JSONArray course = jsonObject.getJSONArray("CourseList");
            for (int i = 0; i < course.length(); i++) {
                Category temp = new Category();
                temp.parseJson(this,(JSONObject) course.get(i));
                courses.add(temp);
            }

            JSONArray categoryList = jsonObject.getJSONArray("CategoryList");
            for (int i = 0; i < categoryList.length(); i++) {
                Category temp = new Category();
                temp.parseJson(this,(JSONObject) categoryList.get(i));
                categories.add(temp);
            }

            JSONArray examList = jsonObject.getJSONArray("ExamList");
            for (int i = 0; i < examList.length(); i++) {
                Exam temp = new Exam();
                temp.parseSummary((JSONObject) examList.get(i));
                exams.add(temp);
            }

            JSONArray groupList = jsonObject.getJSONArray("GradeList");
            for (int i = 0; i < groupList.length(); i++) {
                Group temp = new Group();
                // Grades are parsed with the static appContext rather than this. Both refer to
                // this activity once onCreate has run.
                temp.parseJson(appContext,(JSONObject) groupList.get(i));
                grades.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the grid is rebound even when parsing stopped partway; it then shows
        // whatever had been filled.
        bindAdapter();
    }

    private void bindAdapter(){
        // Locale.US keeps the weekday name in English whatever the device language, e.g.
        // "Tuesday".
        DateFormat dt = new SimpleDateFormat("EEEE", Locale.US);
        Calendar cal = Calendar.getInstance();
        String day = dt.format(cal.getTime());
        planAdapter = new WeekScheduleAdapter(this,cells,courses,exams,grades,categories,day);
        recyclerView.setAdapter(planAdapter);
    }

    /**
     * Builds 22 rows in display order: hours 5 through 24, then 1 and 2. Hours 0, 3 and 4 have no
     * row, so setCell drops items at those hours and findCell returns a detached item for them.
     */
    private void buildCells(){
        cells = new ArrayList<>();
        cells.add(new DaySchedule(5));
        cells.add(new DaySchedule(6));
        cells.add(new DaySchedule(7));
        cells.add(new DaySchedule(8));
        cells.add(new DaySchedule(9));
        cells.add(new DaySchedule(10));
        cells.add(new DaySchedule(11));
        cells.add(new DaySchedule(12));
        cells.add(new DaySchedule(13));
        cells.add(new DaySchedule(14));
        cells.add(new DaySchedule(15));
        cells.add(new DaySchedule(16));
        cells.add(new DaySchedule(17));
        cells.add(new DaySchedule(18));
        cells.add(new DaySchedule(19));
        cells.add(new DaySchedule(20));
        cells.add(new DaySchedule(21));
        cells.add(new DaySchedule(22));
        cells.add(new DaySchedule(23));
        cells.add(new DaySchedule(24));
        cells.add(new DaySchedule(1));
        cells.add(new DaySchedule(2));
    }

    private boolean isActive() {
        return true;
    }

    /**
     * Sends the item's date, weekday and hour with the encrypted user name. The position argument
     * is only carried into the retry.
     */
    public void markCellDone(final ScheduleItem cell, final int position){
        String requestUrl = UrlBuilder.buildServiceUrl(this,R.string.schedule_conftask_url);
        String encryptedUser = null;
        try {
            encryptedUser = AesEncryptor.encrypt(UserSession.getInstance().userName,this.getString(R.string.encrypt_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The item's date is appended without URL-encoding, while the user name is encoded.
        requestUrl += "&d=" + cell.date
                + "&w=" + cell.dayOfWeek
                + "&h=" + cell.hour
                + "&u=" + UrlBuilder.encodeUrl(encryptedUser);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl,new JSONObject(), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response){
                // The reply body is ignored, so any successful response marks the item done.
                // findCell returns the stored item, which is how the flag reaches the grid. A full
                // new adapter then redraws it, using the weekday name from onCreate.
                findCell(cell.hour,cell.dayOfWeek).completed = true;
                recyclerView.setAdapter(new WeekScheduleAdapter(DailyPlanShowcase.this, cells,courses, exams,grades, categories,dayName));
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isActive()) {
                    // Uses the static appContext for the dialog instead of a context parameter.
                    DialogHelper.showMessageDialog(appContext, DailyPlanShowcase.this.getString(R.string.error_connection), DailyPlanShowcase.this.getString(R.string.common_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                markCellDone(cell,position);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        ResourceManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so that the inflated layout gets
        // it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_daily_plan_showcase);

        recyclerView = findViewById(R.id.daysRecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A static reference to this activity, read by parsePlan and by markCellDone's error
        // dialog.
        appContext = this;

        // Start and end are both today, so the first request covers a single day. parsePlan then
        // replaces both dates with the server's values when they are present.
        DateFormat dt = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal = Calendar.getInstance();
        startDate = dt.format(cal.getTime());
        endDate = dt.format(cal.getTime());

        // When the session is not logged in, no fetch is made and no adapter is set, but the date
        // label below is still filled.
        if (SessionManager.isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            fetchPlan(this, userSession.userName);
        }
        dateLabel = (TextView)findViewById(R.id.date);
        dateHelper = new PersianDateConverter();
        // Volley delivers the response only after onCreate returns, so startDate here is still
        // today's date, not the server's.
        String persianStartDate = dateHelper.gregorianToPersian(startDate);
        DateFormat daytf = new SimpleDateFormat("EEEE", Locale.US);
        // Kept in a field for markCellDone's rebuilt adapter, and turned into the Persian weekday
        // shown before the date.
        dayName = daytf.format(cal.getTime());
        dateLabel.setText(dayToPersian(dayName) + "  "  + persianStartDate );
    }
}
