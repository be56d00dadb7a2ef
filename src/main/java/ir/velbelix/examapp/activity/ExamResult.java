/*
 * Shows the scores of one exam attempt: the exam code and step come from the launching intent, a
 * GET request fetches the summary and the per-category results, and showResult fills the text
 * views and a RecyclerView. ExamExecute opens this screen after a successful submission, passing
 * ExamCode and ExamStep as extras. The screen closes at once if no user is signed in, and failed
 * requests offer a retry dialog that resends the same request.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.CategoryResultAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.CategoryResult;
import ir.velbelix.examapp.model.ExamResultSummary;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ExamResult extends AppCompatActivity {

    RecyclerView lessonsRecycler;
    TextView titleView;
    TextView stepView;
    TextView dateView;
    TextView totalMarkView;
    TextView startTimeView;
    TextView endTimeView;
    TextView percentWithNegView;
    TextView percentWithoutNegView;
    /**
     * Read from the intent extras in onCreate; used both in the request and, unchanged, in
     * stepView.
     */
    int examStep;
    int examCode;
    /**
     * Rebuilt on each reply, with one CategoryResult per entry of the response's Lessons array.
     */
    List<CategoryResult> lessons;
    ExamResultSummary result;

    private void loadResult(final Context context, final String userName) {
        // The user name is URI-encoded, code and step are sent as decimal text, and the language
        // parameter is always Fa.
        String fetchUrl = UrlBuilder.buildServiceUrl(context, R.string.exam_result_url)+"&id="+Uri.encode(userName)+"&ec="+String.valueOf(this.examCode)+"&s="+String.valueOf(this.examStep)+"&l=Fa";
        ResourceManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(Request.Method.GET, fetchUrl, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    result = new ExamResultSummary();
                                    lessons=new ArrayList<>();
                                    // ExamResultSummary reads the summary fields from the top-level
                                    // response. "Lessons" holds one entry per category.
                                    result.parseJson(response);
                                    JSONArray jLessons=response.getJSONArray("Lessons");
                                    for(int i=0;i<jLessons.length();i++)
                                    {
                                        CategoryResult lesson=new CategoryResult();
                                        lesson.parseJson((JSONObject)jLessons.get(i));
                                        lessons.add(lesson);
                                    }
                                    // Reached only when the summary and every category parsed;
                                    // otherwise the views keep the values from the layout.
                                    showResult();
                                } catch (JSONException ex) {

                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // canRetry always returns true, so any failure shows a retry
                                // dialog; its button resends with the same context and user name
                                // and then closes the dialog.
                                if (canRetry()) {
                                    DialogHelper.showMessageDialog(context, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                loadResult(context, userName);
                                                DialogHelper.dismiss();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    private void showResult() {
        titleView.setText(this.result.examTitle);
        // The step shown comes from this screen's own examStep, not from the response; every other
        // text comes from the parsed summary.
        stepView.setText(String.valueOf(examStep));
        dateView.setText(this.result.examDate);
        startTimeView.setText(this.result.startTime);
        endTimeView.setText(this.result.endTime);
        totalMarkView.setText(this.result.totalMark);
        percentWithNegView.setText(this.result.totalPercentWithNeg);
        percentWithoutNegView.setText(this.result.totalPercentWithoutNeg);
        // A new adapter is made per reply, so it replaces any earlier one.
        CategoryResultAdapter lessonAdapter = new CategoryResultAdapter(ExamResult.this, lessons);
        lessonsRecycler.setAdapter(lessonAdapter);
    }

    private boolean canRetry() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_title_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_exam_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView=(TextView)findViewById(R.id.exam_title_view);
        stepView=(TextView)findViewById(R.id.exam_step);
        dateView=(TextView)findViewById(R.id.exam_date);
        totalMarkView=(TextView)findViewById(R.id.exam_total_mark);
        startTimeView=(TextView)findViewById(R.id.exam_start_time);
        endTimeView=(TextView)findViewById(R.id.exam_end_time);
        percentWithNegView=(TextView)findViewById(R.id.exam_percent_with_neg);
        percentWithoutNegView=(TextView)findViewById(R.id.exam_percent_without_neg);
        lessonsRecycler = (RecyclerView) findViewById(R.id.exam_lessons);
        lessonsRecycler.setLayoutManager(new LinearLayoutManager(ExamResult.this, LinearLayoutManager.VERTICAL, false));
        lessonsRecycler.setHasFixedSize(true);

        // finish() does not return from onCreate, so the return keeps the request from going out
        // without a user.
        if(!UserSession.getInstance().isLoggedIn()) {
            TastyToast.makeText(this, getString(R.string.profile_notauth_desc), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
            return;
        }
        Intent intent=getIntent();
        int tempStep = 0;
        int tempCode=0;
        // With extras present, a missing key reads as 0. With no extras at all, the screen falls
        // back to a fixed code and step, so it still requests a result.
        if(intent.getExtras()!=null)
        {
            tempCode=intent.getExtras().getInt("ExamCode");
            tempStep=intent.getExtras().getInt("ExamStep");
        }
        else
        {
            tempCode=1;
            tempStep=49;
        }
        this.examCode=tempCode;
        this.examStep=tempStep;
        // Uses the session's user name, which the check above has confirmed is signed in.
        loadResult(this, UserSession.getInstance().userName);
    }
}
