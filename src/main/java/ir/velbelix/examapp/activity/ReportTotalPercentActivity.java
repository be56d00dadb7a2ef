/*
 * Shows a study percentage report in one of two scopes, chosen by the Intent's "Mode" extra.
 * onCreate sets the title to match, checks the session and calls loadReport once. loadReport sends
 * the encrypted user name and the mode in a Volley GET, with no date range. The response's
 * "CourseList" fills courses, bar entries and labels by position, which feed the RecyclerView and
 * a bar chart, and "StudyPercent" fills the percent label. A failed request opens a dialog whose
 * button repeats the load.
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
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ResultAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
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

public class ReportTotalPercentActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView percentView, titleView;
    BarChart chart;

    /**
     * Defaults to 1 when the Intent has no extras. It is sent to the server as "m" and also
     * chooses the title and chart description.
     */
    int mode;
    /**
     * Rebuilt on each successful response; position i in courses matches entry i and label i.
     */
    List<StudyInfo> courses;
    ArrayList<com.github.mikephil.charting.data.BarEntry> entries;
    ArrayList<String> labels;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default bold font before setContentView, so the inflated layout uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.path_bold)).setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_report_total_percent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.tv_report_title);
        percentView = findViewById(R.id.tv_percent);
        chart = findViewById(R.id.mychart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        Intent i = getIntent();
        // With no extras, mode is 1. If extras exist without a "Mode" key, Bundle.getInt returns
        // 0, which takes the global-title branch below.
        if (i.getExtras() != null) {
            mode = i.getExtras().getInt("Mode");
        } else
            mode = 1;
        if (mode == 1) {
            titleView.setText(getString(R.string.report_title_parent_total_percent_current_quiz));
            setTitle(getString(R.string.report_title_parent_total_percent_current_quiz));
        } else {
            titleView.setText(getString(R.string.report_title_parent_total_percent_global));
            setTitle(getString(R.string.report_title_parent_total_percent_global));
        }
        // The report loads only for a logged-in session; otherwise a warning toast is shown and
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
    }


    private void loadReport(final Context context, final String username) {
        String url;
        url = UrlBuilder.buildServiceUrl(context, R.string.cmd_report_total_percent);
        try {
            // If encryption throws, the exception is only printed and the URL is sent without "u"
            // or "m".
            String encryptedUserName = AesEncryptor.encrypt(username, getString(R.string.aes_key));
            url += "&u=" + encryptedUserName + "&m=" + mode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty JSONObject is the request body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fresh lists per response, so a repeated load does not add to the earlier
                    // data.
                    courses = new ArrayList<>();
                    entries = new ArrayList<>();
                    labels = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("CourseList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StudyInfo book = new StudyInfo();
                        book.fromJson((JSONObject) jsonArray.get(i));
                        courses.add(book);
                        // Each course becomes a bar at x index i with label i + 1. For example,
                        // the first course is entry 0 with label "1". A totalStudy that is not
                        // numeric throws NumberFormatException, which the JSONException handler
                        // does not catch.
                        entries.add(new com.github.mikephil.charting.data.BarEntry(Float.parseFloat(book.totalStudy), i));
                        labels.add(String.valueOf(i + 1));
                    }
                    String percent = response.getString("StudyPercent");
                    // Exactly 100 is printed through Double.toString as "100.0 %". Other values
                    // are rounded to two decimals, so "12.3" shows as "12.30 %".
                    if (Double.parseDouble(percent) == 100) {
                        percentView.setText(String.valueOf(Double.parseDouble(percent)) + " %");
                    } else
                        percentView.setText(String.format("%.2f", Float.parseFloat(percent)) + " %");
                    // The list adapter is replaced before the chart is built from the same lists.
                    populateList();
                    com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, getString(R.string.report_study_chart_label));
                    // The labels list supplies the x-axis values, one for each entry.
                    com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(labels, dataSet);
                    chart.setData(data);
                    dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS);
                    chart.animateY(2000);
                    data.addLimitLine(new com.github.mikephil.charting.utils.LimitLine(5.0F));
                    chart.saveToGallery("mychart.jpg", 85);
                    // Only mode 2 uses the global description; mode 1 and every other value use
                    // the this-week text.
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
                // The retry button calls loadReport again with the same context and user name,
                // then dismisses the dialog.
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
        // Volley sends the request on the shared queue, and the listeners above run once it
        // completes.
        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    // Connectivity is not checked; always reports a connection
    private boolean isConnected() {
        return true;
    }

    /**
     * Builds a new adapter over the current courses list each call and replaces any earlier one.
     */
    private void populateList() {
        ResultAdapter adapter = new ResultAdapter(this, courses, 2);
        recyclerView.setAdapter(adapter);
    }
}
