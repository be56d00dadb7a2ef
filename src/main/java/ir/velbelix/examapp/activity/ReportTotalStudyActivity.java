/*
 * Shows the logged-in user's total study time for each course, both as a list and as a bar chart.
 * onCreate sets up the toolbar, recycler and chart. If the session reports a login, it calls
 * loadReport; otherwise it shows a warning and closes. loadReport sends a GET request on the
 * shared Volley queue with the encrypted user name as the u parameter. On success, each entry of
 * the response's CourseList becomes a list row and one bar whose height is in hours; on failure, a
 * toast is shown. The response callback rebuilds the fields courses, chartEntries, chartLabels and
 * studyTime, and populateRecycler then reads courses.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.github.mikephil.charting.charts.BarChart;

import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ResultAdapter;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.TimeOfDay;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.StudyInfo;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportTotalStudyActivity extends AppCompatActivity {


    /**
     * Rows for the adapter, replaced on each successful response and read by populateRecycler.
     */
    List<StudyInfo> courses;
    RecyclerView recyclerView;
    BarChart chart;
    ArrayList<String> chartLabels;
    ArrayList<com.github.mikephil.charting.data.BarEntry> chartEntries;
    /**
     * Scratch converter reused for every course in a response; it holds only the last course's
     * time after the loop.
     */
    TimeOfDay studyTime;


    private void loadReport(final Context context, String userName) {


        String requestURL = UrlBuilder.buildUrl(context, R.string.server_study_report_course);


        // If encryption throws, the trace is printed and the request is still sent, without the u
        // parameter.
        try {
            requestURL = requestURL + "&u=" + AesEncryptor.encrypt(userName, getString(R.string.aes_secret_key));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Volley delivers both callbacks on the main thread, so views can be
        // touched directly.
        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, requestURL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // Fresh containers on each response, so a repeated response replaces earlier
                    // data instead of appending to it.
                    courses = new ArrayList<>();
                    chartEntries = new ArrayList<>();
                    chartLabels = new ArrayList<>();
                    studyTime = new TimeOfDay();

                    // create result list
                    JSONArray jsonPeriodArray = jsonObject.getJSONArray("CourseList");
                    for (int i = 0; i < jsonPeriodArray.length(); i++) {
                        JSONObject jresult = (JSONObject) jsonPeriodArray.get(i);
                        StudyInfo result = new StudyInfo();
                        result.fromJson(jresult);

                        courses.add(result);

                        // totalStudy must be whole seconds as decimal text; parseInt throws
                        // NumberFormatException otherwise, and the JSONException handler below
                        // does not catch it.
                        studyTime.setFromSeconds(Integer.parseInt(result.totalStudy));

                        // The bar height is the study time in hours: hours 1 and minutes 30 give 1.5.
                        chartEntries.add(new com.github.mikephil.charting.data.BarEntry(studyTime.hours + studyTime.minutes / 60f, i));

                        // Labels are 1-based positions, so the course at index 0 is labelled "1",
                        // matching the bar's x index 0.
                        chartLabels.add(String.valueOf(i + 1));
                    }
                    // Must run after the loop, because the adapter is built from the finished
                    // courses list.
                    populateRecycler();

                    // chart

                    com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(chartEntries, getString(R.string.hour_unit));
                    // The labels and the entries are paired by index, so both lists must have the
                    // same length and order.
                    com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(chartLabels, dataSet);
                    chart.setData(data);
                    dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.LIBERTY_COLORS);
                    chart.animateY(2000);
                    // A reference line at 5 on the same axis as the bars, which is hours.
                    data.addLimitLine(new com.github.mikephil.charting.utils.LimitLine(5f));

                    // Writes the chart to the gallery as a JPEG at quality 85 each time a response
                    // is handled.
                    chart.saveToGallery("mychart.jpg", 85);
                    chart.setDescription(getString(R.string.total_study_time));


                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No retry here; the user only sees a connection-failure toast.
                TastyToast.makeText(ReportTotalStudyActivity.this, getString(R.string.connection_failed), TastyToast.LENGTH_SHORT, TastyToast.ERROR);


            }
        }));


    }


    /**
     * Needs courses to be filled, so it is only called from the response handler.
     */
    private void populateRecycler() {
        ResultAdapter adapter = new ResultAdapter(this, courses, 1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font must be set before setContentView so the layout inflates with it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_report_total_study);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_study_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        chart = (BarChart) findViewById(R.id.chart);

        // A logged-out user gets a warning toast and the screen closes without sending a request.
        if (UserSession.getInstance().isLoggedIn()) {
            try {
                loadReport(this, UserSession.getInstance().userName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            TastyToast.makeText(this, getString(R.string.login_warning), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
        }
    }
}
