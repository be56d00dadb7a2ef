/*
 * Shows a study report for one seven-day window of the logged-in user. onCreate reads a mode from
 * the launching Intent and works out a window of "yyyy/MM/dd" dates in startDate and endDate, with
 * endDate six days after startDate. It then calls loadReport, which sends the encrypted user name,
 * the window and the mode in a Volley GET. The response's course list fills both the RecyclerView
 * and a bar chart, and its percentage fills the percent label. The next and previous buttons move
 * the shared window by seven days and load again. A failed request opens a dialog whose button
 * repeats the load.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ResultAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.StudyInfo;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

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

public class ReportPercentageStudyActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView percentView, titleView;
    BarChart chart;
    TextView startDateView, endDateView;
    FloatingActionButton nextButton, previousButton;
    /**
     * Defaults to 1 when the Intent has no extras. 1 selects the this-week title, and any other
     * value selects the all-time title. The value is also sent to the server as "m".
     */
    int mode;
    /**
     * Shared by onCreate, both button listeners and loadReport; both are "/"-separated
     * year/month/day strings, and every update sets endDate to six days after startDate.
     */
    String startDate, endDate;
    /**
     * Rebuilt together on each successful response; position i in courses matches entry i and
     * label i.
     */
    List<StudyInfo> courses;
    ArrayList<com.github.mikephil.charting.data.BarEntry> entries;
    ArrayList<String> labels;
    PersianDateConverter dateHelper;

    /**
     * Wraps the base context so the Calligraphy fonts reach every view inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default bold font before setContentView, so the inflated layout picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.path_bold)).setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_report_percentage_study);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        nextButton = findViewById(R.id.fab_arrow_forward);
        previousButton = findViewById(R.id.fab_arrow_back);
        titleView = findViewById(R.id.tv_report_title);
        percentView = findViewById(R.id.tv_percent);
        startDateView = findViewById(R.id.tv_start_date);
        endDateView = findViewById(R.id.tv_end_date);
        chart = findViewById(R.id.mychart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        Intent i = getIntent();
        // With no extras at all, mode is 1. If extras exist but have no "Mode" key, Bundle.getInt
        // returns 0, which takes the all-time branch below.
        if (i.getExtras() != null) {
            mode = i.getExtras().getInt("Mode");
        } else
            mode = 1;
        if (mode == 1) {
            titleView.setText(getString(R.string.report_title_parent_this_week));
            setTitle(getString(R.string.report_title_parent_this_week));
        } else {
            titleView.setText(getString(R.string.report_title_parent_all_time));
            setTitle(getString(R.string.report_title_parent_all_time));
        }
        // Today's date is parsed back into integers so it can be compared with the window in
        // milliseconds.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        String strDate = timeFormat.format(calendar.getTime());
        long timeInMillis = calendar.getTimeInMillis();
        String[] dateparts = strDate.split("/");
        int todayDay = Integer.valueOf(dateparts[2]);
        int todayMonth = Integer.valueOf(dateparts[1]);
        int todayYear = Integer.valueOf(dateparts[0]);

        // startDate comes from formatStartOfWeek, and endDate is six days after it, so the window
        // covers seven days inclusive.
        dateHelper = new PersianDateConverter();
        startDate = dateHelper.formatStartOfWeek("/");
        endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
        String[] dateparts1 = startDate.split("/");
        int sDay = Integer.valueOf(dateparts1[2]);
        int sMonth = Integer.valueOf(dateparts1[1]);
        int sYear = Integer.valueOf(dateparts1[0]);
        String[] dateparts2 = endDate.split("/");
        int eDay = Integer.valueOf(dateparts2[2]);
        int eMonth = Integer.valueOf(dateparts2[1]);
        int eYear = Integer.valueOf(dateparts2[0]);

        // One Calendar is reused for all three dates, and set() keeps the current time of day, so
        // the three millisecond values differ only by date. The month is reduced by one because
        // Calendar months start at 0, so month 3 becomes index 2.
        calendar.set(sYear, sMonth - 1, sDay);
        long startDateMs = calendar.getTimeInMillis();
        calendar.set(eYear, eMonth - 1, eDay);
        long endDateMs = calendar.getTimeInMillis();
        calendar.set(todayYear, todayMonth - 1, todayDay);
        long todayDateMs = calendar.getTimeInMillis();

        // Fall back to the last full calendar week when today is outside the computed range
        boolean inThisWeek = (((startDateMs < todayDateMs || startDateMs == todayDateMs) && (todayDateMs < endDateMs || todayDateMs == endDateMs)));
        // Both ends count as inside, so a today equal to startDate or endDate keeps the computed
        // week.
        if (!inThisWeek) {
            Calendar now = Calendar.getInstance();
            // This moves to the Saturday of the current week and then back
            // one week, giving a Saturday start and a Friday end six days later.
            now.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            now.add(Calendar.DATE, -7);
            startDate = sdf.format(now.getTime());
            now.add(Calendar.DATE, +6);
            endDate = sdf.format(now.getTime());
        }
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);

        // The first load runs only for a logged-in session; otherwise a warning toast is shown and
        // the activity closes.
        if (UserSession.getInstance().isLoggedIn()) {
            try {
                loadReport(this, UserSession.getInstance().userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            TastyToast.makeText(this, getString(R.string.txt_error_user_login_expire), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons check SessionManager rather than UserSession, and a click does
                // nothing when it reports no login.
                if (SessionManager.isLoggedIn()) {
                    // The next window starts the day after the current end. For example, days 1–7
                    // become days 8–14.
                    startDate = dateHelper.formatDateAfterDays(endDate, "/", 1);
                    endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                    loadReport(ReportPercentageStudyActivity.this, UserSession.getInstance().userName);
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.isLoggedIn()) {
                    // Moves the start back seven days and then recomputes the end, so days 8–14
                    // become days 1–7.
                    startDate = dateHelper.formatDateAfterDays(startDate, "/", -7);
                    endDate = dateHelper.formatDateAfterDays(startDate, "/", 6);
                    loadReport(ReportPercentageStudyActivity.this, UserSession.getInstance().userName);
                }
            }
        });
    }

    /**
     * Writes the window to the date labels through gregorianToPersian before sending the request,
     * so the labels change even if the request fails.
     */
    private void loadReport(final Context context, final String username) {
        startDateView.setText(dateHelper.gregorianToPersian(startDate));
        endDateView.setText(dateHelper.gregorianToPersian(endDate));
        String url = UrlBuilder.buildServiceUrl(context, R.string.cmd_report_percentage_study);
        try {
            // If encryption throws, the exception is only printed and the URL is sent without any
            // of the query parameters below.
            String encryptedUserName = AesEncryptor.encrypt(username, getString(R.string.aes_key));
            // Both dates are appended as they are, slashes included.
            url += "&u=" + encryptedUserName + "&sd=" + startDate + "&ed=" + endDate + "&m=" + mode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty JSONObject is the request body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fresh lists per response, so the list and chart show only this window's
                    // data.
                    courses = new ArrayList<>();
                    entries = new ArrayList<>();
                    labels = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("CourseList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StudyInfo book = new StudyInfo();
                        book.fromJson((JSONObject) jsonArray.get(i));
                        courses.add(book);
                        // The bar's x index is the course's position, and its label is one more.
                        // For example, the third course becomes entry index 2 with label "3". A
                        // totalStudy that is not numeric throws NumberFormatException, which the
                        // JSONException handler does not catch.
                        entries.add(new com.github.mikephil.charting.data.BarEntry(Float.parseFloat(book.totalStudy), i));
                        labels.add(String.valueOf(i + 1));
                    }
                    String percent = response.getString("StudyPercent");
                    // Exactly 100 is printed through Double.toString as "100.0 %". Any other value
                    // is rounded to two decimals, so "37.456" shows as "37.46 %".
                    if (Double.parseDouble(percent) == 100) {
                        percentView.setText(String.valueOf(Double.parseDouble(percent)) + " %");
                    } else
                        percentView.setText(String.format("%.2f", Float.parseFloat(percent)) + " %");
                    // The list adapter is replaced before the chart is built from the same
                    // response.
                    populateList();
                    com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, getString(R.string.report_study_chart_label));
                    // The labels list supplies the x-axis values, one for each entry.
                    com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(labels, dataSet);
                    chart.setData(data);
                    dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS);
                    chart.animateY(2000);
                    data.addLimitLine(new com.github.mikephil.charting.utils.LimitLine(5.0F));
                    chart.saveToGallery("mychart.jpg", 85);
                    // Only mode 2 uses the global description; every other mode uses the this-week
                    // text.
                    if (mode == 2)
                        chart.setDescription(getString(R.string.report_study_global));
                    else
                        chart.setDescription(getString(R.string.report_study_this_week));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry button calls loadReport again with the same context and user name and
                // with the current window fields, then dismisses the dialog.
                if (isConnected()) {
                    DialogHelper.showMessageDialog(context, getString(R.string.error_server), getString(R.string.error_close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadReport(context, username);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Volley sends the request on the shared queue, and the listeners above run later, when
        // the response or error arrives.
        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    // Connectivity is not checked; always reports a connection
    private boolean isConnected() {
        return true;
    }

    /**
     * Builds a new adapter over the current courses list each time and replaces any earlier one.
     */
    private void populateList() {
        ResultAdapter adapter = new ResultAdapter(this, courses, 2);
        recyclerView.setAdapter(adapter);
    }
}
