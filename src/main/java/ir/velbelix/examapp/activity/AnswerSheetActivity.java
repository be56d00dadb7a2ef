/*
 * Loads one exam's answer sheet for the logged-in user and shows it in a list. onCreate reads the
 * exam code, step and title from the launching Intent, sets up the toolbar and RecyclerView, and
 * stops early if no user is logged in. Otherwise loadAnswerSheet sends a GET request through the
 * shared Volley queue. Its response fills examInfo, questions, answers and userChoices, and then
 * showAnswerSheet binds them to a QuestionAdapter. On failure a dialog offers to repeat the same
 * request, and the choices are written to the saved state as a comma-separated string.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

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
import ir.velbelix.examapp.adapter.QuestionAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.AnswerOption;
import ir.velbelix.examapp.model.Question;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AnswerSheetActivity extends AppCompatActivity {
    Exam examInfo;
    int examCode;
    int examStep;
    /**
     * One entry per question, created as all zeros once the sheet loads; it stays null until then,
     * which encodeChoices checks for.
     */
    int[] userChoices;
    String examTitle;
    String userName;
    RecyclerView recyclerView;
    List<Question> questions;
    List<AnswerOption> answers;

    /**
     * Builds the request and adds it to the queue, then returns at once; the fields are filled
     * later, on Volley's response callback, so nothing may read questions or answers until
     * showAnswerSheet runs.
     */
    private void loadAnswerSheet(final Context context, final String userName, final int examCode, final int examStep) {
        // The user name goes through Uri.encode while the two ints are appended as they are; for
        // example user "ali", exam 12, step 3 adds "&u=ali&ex=12&s=3" to the endpoint URL.
        String url = UrlBuilder.buildUrl(context, R.string.x_endpoint_actresult) + "&u=" + Uri.encode(userName) + "&ex=" + String.valueOf(examCode) + "&s=" + String.valueOf(examStep);
        JsonObjectRequest userAnswerRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fresh lists and a fresh Exam on every response, so a retried request
                    // replaces the earlier data instead of appending to it.
                    questions = new ArrayList<>();
                    answers = new ArrayList<>();
                    examInfo = new Exam();

                    JSONObject examInfoJson = response.getJSONObject("ExamInfo");
                    examInfo.parseJson(context, examInfoJson);

                    JSONArray questionListJson = response.getJSONArray("QuestionList");
                    for (int i = 0; i < questionListJson.length(); i++) {
                        Question q = new Question();
                        q.fromJsonWithAnswer((JSONObject) questionListJson.get(i));
                        questions.add(q);
                    }

                    JSONArray answerListJson = response.getJSONArray("AnswerList");
                    for (int i = 0; i < answerListJson.length(); i++) {
                        AnswerOption ans = new AnswerOption();
                        ans.parseJson((JSONObject) answerListJson.get(i));
                        answers.add(ans);
                    }

                    // Choices are created only when none exist, sized to the question count; for
                    // example 10 questions give {0,0,0,0,0,0,0,0,0,0}.
                    if (userChoices == null || userChoices.length == 0) {
                        userChoices = new int[questions.size()];
                        for (int j = 0; j < userChoices.length; j++) {
                            userChoices[j] = 0;
                        }
                    }

                    // Runs only when all three JSON sections parsed; a missing key jumps to the
                    // catch and leaves the list without an adapter.
                    showAnswerSheet();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // canRetry always returns true, so every network error shows the retry dialog.
                if (canRetry()) {
                    DialogHelper.showMessageDialog(context, getString(R.string.title_error_handle), getString(R.string.message_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Repeats the request with the same user, exam and step that the
                                // failed call used, then closes the dialog.
                                loadAnswerSheet(AnswerSheetActivity.this, userName, examCode, examStep);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        ResourceManager.getInstance().getRequestQueue().add(userAnswerRequest);
    }

    /**
     * Joins the choices with commas, for example {1,0,3} becomes "1,0,3"; it returns an empty
     * string when choices were never created.
     */
    private String encodeChoices() {
        String result = "";
        // choices are not set until the answer sheet has loaded
        if (userChoices == null) {
            return result;
        }
        for (int i : userChoices) {
            result += result == "" ? String.valueOf(i) : "," + String.valueOf(i);
        }
        return result;
    }

    private void showAnswerSheet() {
        setTitle(examInfo.title);
        // The adapter gets the same userChoices array, not a copy, along with the fixed mode value
        // 2.
        QuestionAdapter questionAdapter = new QuestionAdapter(this, questions, answers, userChoices, 2);
        recyclerView.setAdapter(questionAdapter);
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
        // The default font must be configured before setContentView so the inflated views pick it
        // up through the wrapped context from attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_name))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_answer_sheet);

        Intent fromIntent = getIntent();

        try {
            // Missing extras give code 0 and step 0, which are then sent to the server as they
            // are.
            examCode = fromIntent.getIntExtra("ExamCode", 0);
            examStep = fromIntent.getIntExtra("ExamStep", 0);
            examTitle = fromIntent.getStringExtra("Title");
        } catch (Exception e) {
            examTitle = "";
            examCode = 0;
            examStep = 0;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.actres_label) + " " + examTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Runs after the views are set up; with no session the screen shows a warning and closes,
        // and no request is made.
        if (!UserSession.getInstance().isLoggedIn()) {
            TastyToast.makeText(this, getString(R.string.login_validation), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
            return;
        }

        try {
            userName = UserSession.getInstance().userName;
            loadAnswerSheet(this, userName, examCode, examStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_account) {
            Intent intentProfile = new Intent(this, ProfileActivity.class);
            startActivity(intentProfile);
        } else if (id == R.id.action_web) {
            // Opens the website link in VideoPlayerActivity under the "mediaLink" key, in a new
            // task; the call then still falls through to super.
            Intent intentWeb = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", getString(R.string.website_link));

            intentWeb.putExtras(bundle);
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentWeb);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "userChoices"; the string is empty if the sheet has not loaded yet.
        outState.putString("userChoices", encodeChoices());
        super.onSaveInstanceState(outState);
    }
}
