/*
 * Shows a logged-in user's study time per course for one week or one Persian month, as a list and
 * a bar chart, and lets the user step between periods. onCreate picks the mode from the launching
 * Intent, works out the first window as Gregorian yyyy/MM/dd strings in startDate and endDate, and
 * calls loadReport. The two floating buttons shift that shared window and call loadReport again.
 * loadReport shows the window in Persian form and sends a GET with the encrypted user name and
 * both dates. On success it rebuilds the course list, the bar entries and the labels, then hands
 * them to the adapter and the chart.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ResultAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.TimeOfDay;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.StudyInfo;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportDateStudyActivity extends AppCompatActivity {

    /**
     * Both hold Gregorian dates as yyyy/MM/dd and are sent to the server in that form; they are
     * converted to Persian only for the two date labels.
     */
    String startDate, endDate;
    RecyclerView courseRecyclerView;
    FloatingActionButton previousButton, nextButton;
    BarChart chart;
    ArrayList<BarEntry> barEntries;
    /**
     * 2 selects the Persian-month window. Any other value selects the week window, including the 0
     * that getInt returns when extras exist but carry no Mode key.
     */
    int mode;
    TextView modeLabel, startDateView, endDateView;
    List<StudyInfo> courses;
    PersianDateConverter dateHelper;
    /**
     * Reused for each course in onResponse to split a total in seconds into whole hours and
     * minutes.
     */
    TimeOfDay studyTime;
    ArrayList<String> barLabels;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in onCreate
        // to the views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font settings are applied before setContentView, so the layout is inflated with
        // them.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.FontPath))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_report_datestudy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        courseRecyclerView = (RecyclerView) findViewById(R.id.activity_report_datestudy_courselist);
        previousButton = (FloatingActionButton) findViewById(R.id.previous);
        nextButton = (FloatingActionButton) findViewById(R.id.next);
        modeLabel = (TextView) findViewById(R.id.activity_report_datestudy_modelabel);
        startDateView = (TextView) findViewById(R.id.activity_report_datestudy_startdate);
        endDateView = (TextView) findViewById(R.id.activity_report_datestudy_enddate);
        chart = (BarChart) findViewById(R.id.activity_report_datestudy_barchart);

        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        courseRecyclerView.setHasFixedSize(true);
        Intent i = getIntent();
        if (i.getExtras() != null) {
            mode = i.getExtras().getInt("Mode");
        } else {
            mode = 1;
        }
        dateHelper = new PersianDateConverter();
        if (mode == 2) {
            modeLabel.setText(getString(R.string.ligMonth));
            setTitle(getString(R.string.ligMonth));

            //get first day of current month
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            startDate = formatter.format(calendar.getTime());
            // Formatting today and parsing it back moves the calendar to midnight of today, so the
            // day steps below start from a whole date; a parse failure is only printed.
            try {
                calendar.setTime(formatter.parse(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The Persian day of the month tells how far today is from that month's first day: on
            // Persian day 15 the calendar goes back 14 days, and on day 1 it stays put.
            String[] parts = dateHelper
                    .gregorianToPersian(startDate)
                    .split("/");
            int day = Integer.valueOf(parts[2]);
            int month = Integer.valueOf(parts[1]);
            if (day != 1) {
                calendar.add(Calendar.DATE, -(day - 1));
            }
            // startDate is now the Gregorian date of the first day of the current Persian month.
            startDate = formatter.format(calendar.getTime());
            // Persian months 1–6 have 31 days, so start + 30 is their last day. Months 7–11 have
            // 30 days (+29), and month 12 has 29 days, 30 in a Persian leap year. The window is
            // inclusive at both ends.
            switch (month) {
                // A month value outside 1 to 12 matches no case and leaves endDate unset.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    endDate = dateHelper.formatDateAfterDays(startDate, "/", 30);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    endDate = dateHelper.formatDateAfterDays(startDate, "/", 29);
                    break;
                case 12:
                    // Esfand's length depends on the year, so esfandEnd tests which of the two
                    // candidate end days still falls in month 12.
                    endDate = esfandEnd(startDate);
                    break;
            }
        } else {
            modeLabel.setText(getString(R.string.WeekReport));
            setTitle(getString(R.string.WeekReport));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            // Today's Gregorian year, month and day are kept to test below whether today lies
            // inside the computed week.
            String tDate = dateFormat.format(calendar.getTime());
            calendar.getTimeInMillis();
            String[] parts = tDate.split("/");
            int todayDay = Integer.valueOf(parts[2]);
            int todayMonth = Integer.valueOf(parts[1]);
            int todayYear = Integer.valueOf(parts[0]);

            //get this week dates
            dateHelper = new PersianDateConverter();
            // formatStartOfWeek supplies the first day of the current week. The window covers that
            // day and the six days after it, both ends included.
            startDate = dateHelper.formatStartOfWeek("/");
            endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);

            String[] firstParts = startDate.split("/");
            int startDay = Integer.valueOf(firstParts[2]);
            int startMonth = Integer.valueOf(firstParts[1]);
            int startYear = Integer.valueOf(firstParts[0]);

            String[] secondParts = endDate.split("/");
            int endDay = Integer.valueOf(secondParts[2]);
            int endMonth = Integer.valueOf(secondParts[1]);
            int endYear = Integer.valueOf(secondParts[0]);

            // calendar.set keeps the current time of day, and takes the month from 0, so only the
            // days differ. Only their relative order is used below.
            calendar.set(startYear, startMonth - 1, startDay);
            long date = calendar.getTimeInMillis();

            calendar.set(endYear, endMonth - 1, endDay);
            long dateTwo = calendar.getTimeInMillis();

            calendar.set(todayYear, todayMonth - 1, todayDay);
            long currentTime = calendar.getTimeInMillis();

            // is today outside the computed week?
            boolean outsideWeek = false;
            // The test reduces to "start after today or today after end", so a today equal to
            // either end counts as inside. For example, a week running from day 4 to day 10 with
            // today on day 12 is outside.
            if ( (date >= currentTime && date != currentTime )||(currentTime >= dateTwo && currentTime!= dateTwo) )
                outsideWeek = true;

            if (outsideWeek) {
                // fall back to the previous week
                Calendar c = Calendar.getInstance();
                // Setting DAY_OF_WEEK to SATURDAY moves the calendar to Saturday within its
                // current week. Stepping back 7 days gives the previous Saturday, and 6 days on
                // from there gives the last day of that week.
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                c.add(Calendar.DATE, -7);
                startDate = format.format(c.getTime());
                c.add(Calendar.DATE, 6);
                endDate = format.format(c.getTime());
            }
        }
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // Without a logged-in session the activity shows a warning toast and closes instead of
        // loading.
        if (UserSession.getInstance().isLoggedIn()){
            try {
                // An exception thrown while starting the load is only printed, and the list and
                // chart stay empty.
                loadReport(this, UserSession.getInstance().userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            TastyToast.makeText(ReportDateStudyActivity.this, getString(R.string.please_login), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.isLoggedIn()) {
                    if (mode != 2) {
                        // This button moves the window forward. In week mode the new start is the
                        // day after the current end, so a window from day 4 to day 10 becomes day
                        // 11 to day 17.
                        startDate = dateHelper.formatDateAfterDays(endDate, "/", 1);
                        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                    } else {
                        // In month mode the day after the current end is the first day of the
                        // following Persian month. That month's own length then picks the end day,
                        // as in onCreate.
                        startDate = dateHelper.formatDateAfterDays(endDate, "/", 1);
                        int month = Integer.valueOf(dateHelper
                                .gregorianToPersian(startDate)
                                .split("/")[1]);
                        switch (month) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 30);
                                break;
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 29);
                                break;
                            case 12:
                                endDate = esfandEnd(startDate);
                                break;
                        }
                    }
                    // Reloading also refreshes both date labels, since loadReport sets them from
                    // the new window first.
                    loadReport(ReportDateStudyActivity.this, UserSession.getInstance().userName);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.isLoggedIn()) {
                    if (mode != 2) {
                        // This button moves the week back: the start goes back 7 days and the end
                        // is 6 days after the new start.
                        startDate = dateHelper.formatDateAfterDays(startDate, "/", -7);
                        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                    } else {
                        int month = Integer.valueOf(dateHelper
                                .gregorianToPersian(startDate)
                                .split("/")[1]);
                        // This steps back by the length of the Persian month before the current
                        // start's month. From month 1 it steps back to Esfand 1 (month 12). From
                        // months 2–7 it steps back 31 days (months 1–6). From months 8–12 it
                        // steps back 30 days. The end date is set to that month's last day.
                        switch (month) {
                            case 1:
                                startDate = dateHelper.formatDateAfterDays(startDate, "/", -29);
                                // a leap year's Esfand has 30 days, so 29 days back is its 2nd
                                if (dateHelper.gregorianToPersian(startDate).endsWith("/02")) {
                                    startDate = dateHelper.formatDateAfterDays(startDate, "/", -1);
                                }
                                endDate = esfandEnd(startDate);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                // The first day of months 2–7 follows a 31-day month. For example,
                                // 31 days back from the first day of month 3 is the first day of
                                // month 2, and that day plus 30 is its last day.
                                startDate = dateHelper.formatDateAfterDays(startDate, "/", -31);
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 30);
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                                // Months 8–10 and 12 each follow a 30-day month, so 30 days back
                                // is that month's first day and plus 29 is its last day.
                                startDate = dateHelper.formatDateAfterDays(startDate, "/", -30);
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 29);
                                break;
                            case 11:
                                // Month 11 follows month 10, which has 30 days, so the same 30-day
                                // step back and 29-day end are used.
                                startDate = dateHelper.formatDateAfterDays(startDate, "/", -30);
                                endDate = dateHelper.formatDateAfterDays(startDate, "/", 29);
                                break;
                        }
                    }
                    loadReport(ReportDateStudyActivity.this, UserSession.getInstance().userName);
                }
            }
        });
    }

    /**
     * Sets the date labels, then queues one request for the current window. The results arrive
     * later on the response listener, which replaces the list and the chart.
     */
    private void loadReport(final Context context, final String username) {
        startDateView.setText(dateHelper.gregorianToPersian(startDate));
        endDateView.setText(dateHelper.gregorianToPersian(endDate));

        String url = UrlBuilder.buildServiceUrl(context, R.string.urlStudyList);
        try {
            // The user name is encrypted with the key from R.string.ei, and the dates go out as
            // yyyy/MM/dd. If encryption throws, the request is still sent, but to the base URL
            // with none of the three parameters.
            url += "&u=" + AesEncryptor.encrypt(username, getString(R.string.ei)) +
                            "&sd=" + startDate +
                            "&ed=" + endDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResourceManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(
                        Request.Method.GET, url, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    // All four holders are created fresh on each response, so
                                    // results from an earlier window never mix with the current
                                    // one.
                                    courses = new ArrayList<>();
                                    barEntries = new ArrayList<>();
                                    barLabels = new ArrayList<>();
                                    studyTime = new TimeOfDay();

                                    JSONArray mainArray = jsonObject.getJSONArray("CourseList");
                                    for (int i = 0; i < mainArray.length(); i++) {
                                        StudyInfo lesson = new StudyInfo();
                                        JSONObject o = (JSONObject) mainArray.get(i);
                                        lesson.fromJson(o);
                                        courses.add(lesson);
                                        // totalStudy is read as a whole number of seconds.
                                        studyTime.setFromSeconds(Integer.parseInt(lesson.totalStudy));
                                        // The bar height is the study time in hours: 2 hours and
                                        // 30 minutes give 2.5.
                                        barEntries.add(new BarEntry(studyTime.hours + studyTime.minutes / 60f, i));
                                        // The x value is the loop index i, and its label is i + 1,
                                        // so bars are numbered 1, 2, 3… in the same order as the
                                        // course list.
                                        barLabels.add(String.valueOf(i + 1));
                                    }
                                    populateList();

                                    BarDataSet barDataSet = new BarDataSet(barEntries, getString(R.string.totalresult));

                                    BarData barData = new BarData(barLabels, barDataSet);
                                    chart.setData(barData); // set the data and list of lables into chart

                                    barDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS);
                                    chart.animateY(2000);
                                    // A limit line marks 5 on the bar axis, which is 5 hours of
                                    // study.
                                    barData.addLimitLine(new com.github.mikephil.charting.utils.LimitLine(5f));
                                    // Each successful load also saves the chart image as
                                    // mychart.jpg at JPEG quality 85.
                                    chart.saveToGallery("mychart.jpg", 85);

                                    if (mode == 2) {
                                        chart.setDescription(getString(R.string.ligMonth));
                                    } else {
                                        chart.setDescription(getString(R.string.WeekReport));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // isConnected always returns true, so every failed request shows
                                // the retry dialog.
                                if (isConnected()) {
                                    DialogHelper.showMessageDialog(context, getString(R.string.time_out),
                                            getString(R.string.retry), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // Retry repeats the request for the window that is
                                                        // current at the time of the click, then closes the
                                                        // dialog.
                                                        loadReport(context, username);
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

    /** The last day of the Esfand that starts on esfandFirst: its 30th in a Persian leap year, else its 29th. */
    private String esfandEnd(String esfandFirst) {
        // Esfand 1 plus 29 days is Esfand 30 only in a Persian leap year. Otherwise it lands on
        // month 1 of the next year, and the method returns plus 28 days, which is Esfand 29.
        String thirtieth = dateHelper.formatDateAfterDays(esfandFirst, "/", 29);
        return dateHelper.gregorianToPersian(thirtieth).endsWith("/12/30") ? thirtieth : dateHelper.formatDateAfterDays(esfandFirst, "/", 28);
    }

    private void populateList() {
        // A new adapter is built on each load over the courses list filled by the latest response.
        courseRecyclerView.setAdapter(new ResultAdapter(this, courses, 1));
    }

    private boolean isConnected() {
        // Always reports a connection, so the error listener never skips its retry dialog.
        return true;
    }
}
