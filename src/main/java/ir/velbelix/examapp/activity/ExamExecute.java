/*
 * Runs a timed exam: after checking the session, it fetches the exam description, settings,
 * questions and answer options in one GET request, lists the questions and counts down the
 * remaining seconds. Answers live in userChoices, one 1-based entry per question, written by
 * setChoice and read back when the choices are posted. The exam is submitted from the submit
 * button or when the countdown finishes; a successful reply opens ExamResult with the returned
 * code and step and closes this screen. remainTime and the choices are saved when the activity is
 * recreated and restored before the exam is fetched again, so the clock and answers carry over.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;
import ir.velbelix.examapp.R;

import ir.velbelix.examapp.adapter.QuestionAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.TimeOfDay;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.ExamSetting;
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

public class ExamExecute extends AppCompatActivity {

    /**
     * Created in startCountdown, which cancels any earlier timer first; onDestroy cancels it
     * again.
     */
    CountDownTimer countDownTimer;
    /**
     * Seconds left in the exam, lowered by one on each timer tick. Zero means not yet known, so
     * loadExam takes the server's value; this is also the value onSaveInstanceState stores.
     */
    int remainTime;
    TextView hoursView;
    TextView minutesView;
    TextView secondsView;
    RecyclerView questionList;
    Button submitButton;
    Button exitButton;
    List<ExamSetting> examSettings;
    /**
     * Shared by loadExam, which turns TimeRemain into remainTime, and by updateTimerViews, which
     * splits remainTime into the three displayed parts.
     */
    TimeOfDay timeHelper;
    List<Question> questions;
    /**
     * Holds every option of every question in one list; getAnswerChoice picks out a question's
     * options by quesCode, keeping list order.
     */
    List<AnswerOption> answers;
    String userName;
    int examCode;
    String examDate;
    /**
     * Taken from the first question when the submission is built, then replaced by the Step the
     * server returns.
     */
    int examStep;
    /**
     * One entry per question, in the same order as questions: 0 means unanswered, otherwise the
     * option's position plus one. Null until the exam loads, unless it was restored from saved
     * state.
     */
    int[] userChoices;
    Exam examInfo;

    /**
     * Maps a 0-based option position to the itemCode the server expects by collecting the options
     * whose quesCode matches, in the order of answers, and indexing into them. Any out-of-range
     * position gives 0, and an unanswered question arrives as -1 (stored 0 minus 1), so it is also
     * sent as 0. Example: stored choice 3 becomes position 2, which is the third matching option's
     * itemCode.
     */
    private int getAnswerChoice(long quesCode, int choice) {
        List<AnswerOption> options = new ArrayList<>();
        for (AnswerOption answer : answers) {
            if (answer.quesCode == quesCode) {
                options.add(answer);
            }
        }
        try {
            return options.get(choice).itemCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    //region LoadExamFromServer
    private void loadExam(final Context context, final String userName, final int examCode) {
        // Only the user name is URI-encoded; the exam code is appended as decimal text and
        // examDate as it came from the intent.
        String fetchUrl = UrlBuilder.buildServiceUrl(context, R.string.exam_holding_url)+"&u="+Uri.encode(userName)+"&ex="+String.valueOf(examCode)+"&cd="+this.examDate;
        ResourceManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(Request.Method.GET, fetchUrl, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Every list is rebuilt on each reply, so a retried load
                                    // replaces the data rather than adding to it.
                                    examSettings = new ArrayList<>();
                                    questions = new ArrayList<>();
                                    answers = new ArrayList<>();
                                    examInfo = new Exam();
                                    JSONObject examInfoObject = response.getJSONObject("ExamInfo");
                                    examInfo.parseJson(context,examInfoObject);
                                    JSONArray examSettingsArray = response.getJSONArray("ExamSettingList");
                                    for (int i = 0; i < examSettingsArray.length(); i++) {
                                        ExamSetting examSetting = new ExamSetting();
                                        examSetting.parseJson((JSONObject) examSettingsArray.get(i));
                                        examSettings.add(examSetting);
                                    }
                                    JSONArray questionArray = response.getJSONArray("QuestionList");
                                    for (int i = 0; i < questionArray.length(); i++) {
                                        Question question = new Question();
                                        question.fromJson((JSONObject) questionArray.get(i));
                                        questions.add(question);
                                    }
                                    JSONArray answersArray = response.getJSONArray("AnswerList");
                                    for (int i = 0; i < answersArray.length(); i++) {
                                        AnswerOption answer = new AnswerOption();
                                        answer.parseQuestionBrief((JSONObject) answersArray.get(i));
                                        answers.add(answer);
                                    }
                                    // Choices restored from saved state are kept; otherwise one
                                    // zeroed slot is made per question, so 12 questions give
                                    // twelve zeros, all unanswered.
                                    if (userChoices == null || userChoices.length == 0) {
                                        userChoices = new int[questions.size()];
                                        for (int i = 0; i < userChoices.length; i++) {
                                            userChoices[i] = 0;
                                        }
                                    }

                                    // A nonzero remainTime restored from saved state wins, so
                                    // recreation does not reset the clock; only when it is 0 does
                                    // the server's TimeRemain, passed through timeHelper, set the
                                    // starting value.
                                    remainTime = remainTime != 0 ? remainTime : timeHelper.toTotalSeconds(0, response.getInt("TimeRemain"), 0);

                                    // Reached only when every key parsed; a JSONException above
                                    // skips it, so no questions are shown and no timer runs.
                                    showExam();
                                } catch (JSONException ex) {

                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // canRetry always returns true, so each failed request shows a
                                // dialog whose button sends the same request again and then closes
                                // the dialog.
                                if (canRetry()) {
                                    DialogHelper.showMessageDialog(context, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                loadExam(context, userName, examCode);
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
    //endregion

    private void parseChoices(String encodedChoices) {
        // An empty string, which encodeChoices returns before the exam loads, gives a zero-length
        // array, and loadExam then allocates fresh slots. Example: "2,0,3" gives {2, 0, 3};
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        String[] parts = encodedChoices.isEmpty() ? new String[0] : encodedChoices.split(",");
        userChoices = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            userChoices[i] = Integer.valueOf(parts[i]);
        }
    }

    private String  encodeChoices() {
        String mChoices = "";
        // choices are not set until the exam has loaded
        if (userChoices == null) {
            return mChoices;
        }
        for (int c : userChoices) {
            // Only the first element is added without a leading comma, because mChoices is still
            // the literal "" at that point; {2, 0, 3} becomes "2,0,3", the form parseChoices reads
            // back.
            mChoices += (mChoices == "" ? String.valueOf(c) : ("," + String.valueOf(c)));
        }
        return  mChoices;
    }

    /**
     * Called from loadExam's reply once every list is filled; examInfo supplies the title.
     */
    private void showExam() {
        setTitle(examInfo.title);
        // With no questions, both buttons are disabled so nothing can be submitted, and a dialog
        // that cannot be cancelled offers only a button that closes the screen.
        if (questions.size() == 0) {
            submitButton.setEnabled(false);
            exitButton.setEnabled(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.exam_title));
            builder.setMessage(getString(R.string.no_question));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }

            );

            // The dialog is styled after it is shown, because its views are looked up from the
            // live dialog: the message is aligned to the start, the title is centred and coloured,
            // and the button row is laid out right to left.
            AlertDialog alertDialog = builder.show();
            ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.START);
            TextView alertTitle = (TextView) alertDialog.findViewById(R.id.alertTitle);
            if (alertTitle != null) {
                alertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                alertTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.alert_title_background));
                alertTitle.setTextColor(ContextCompat.getColor(this, R.color.alert_title_text));
            }
            alertDialog.getWindow().findViewById(R.id.parentPanel).findViewById(R.id.buttonPanel).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            alertDialog.show();
        } else {
            // The adapter receives the userChoices array reference together with questions and
            // answers; the countdown starts only when there is something to answer.
            questionList.setAdapter(new QuestionAdapter(this, questions, answers, userChoices, 1));
            startCountdown();
        }
    }

    // choices are stored 1-based; 0 means the question is unanswered
    public void setChoice(int questionIndex, int choice) {
        // Example: choice 2 is stored as 3, and buildSubmitJson subtracts the 1 again before
        // looking up the option. questionIndex must be below userChoices.length.
        userChoices[questionIndex] = choice + 1;
    }

    private void decrementTime() {
        remainTime--;
    }

    private boolean canRetry() {
        return true;
    }

    //region SubmitExam
    private JSONObject buildSubmitJson() {
        JSONObject jRoot = new JSONObject();
        try {
            jRoot.put("k", getString(R.string.service_key));
            jRoot.put("a", getString(R.string.service_type));
            jRoot.put("UserName", UserSession.getInstance().userName);
            JSONObject jExam = new JSONObject();
            jExam.put("Lang", examInfo.lang);
            jExam.put("Code",examInfo.code);
            jExam.put("Step", questions.get(0).step);
            jRoot.put("ExamInfo", jExam);
            examStep = questions.get(0).step;
            JSONArray choices = new JSONArray();
            for (int i = 0; i < userChoices.length; i++) {
                JSONObject qc = new JSONObject();
                Question q = questions.get(i);
                qc.put("QuesCode", q.quesCode);
                // Selected carries the option's itemCode, not its position, so an unanswered
                // question sends 0.
                qc.put("Selected",  getAnswerChoice(q.quesCode, userChoices[i] - 1));
                choices.put(qc);
            }
            jRoot.put("Choices", choices);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRoot;
    }

    private void submitExam() {
        // Built from siteUrl directly rather than through UrlBuilder; the user name travels in the
        // body, not the query.
        String saveUrl = getString(R.string.siteUrl) + getString(R.string.exam_process_url);
        try {
            // inside the try: before the exam has loaded there is nothing to submit
            JSONObject json = buildSubmitJson();

            ResourceManager.getInstance().getRequestQueue().add(
                    new JsonObjectRequest(Request.Method.POST, saveUrl, json, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Code and Step are passed on under the keys ExamCode and
                                // ExamStep, which ExamResult reads; finish() keeps Back from
                                // returning to an exam that has already been submitted.
                                examCode = response.getInt("Code");
                                examStep = response.getInt("Step");
                                Intent intent = new Intent(ExamExecute.this, ExamResult.class);
                                Bundle extra = new Bundle();
                                extra.putInt("ExamCode", examCode);
                                extra.putInt("ExamStep", examStep);
                                intent.putExtras(extra);
                                startActivity(intent);
                                finish();
                            } catch (JSONException ex) {

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (canRetry()) {
                                DialogHelper.showMessageDialog(ExamExecute.this, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // A retry rebuilds the body from the current choices
                                            // rather than resending the old one.
                                            submitExam();
                                            DialogHelper.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }));

        } catch (Exception ex) {

        }
    }

    //endregion

    //region Timer
    private void updateTimerViews() {
        // Each part is zero-padded to two digits, so 5 hours shows as "05" and 12 as "12".
        timeHelper.setFromSeconds(remainTime);
        hoursView.setText(timeHelper.hours > 9 ? String.valueOf(timeHelper.hours) : "0" + String.valueOf(timeHelper.hours));
        minutesView.setText(timeHelper.minutes > 9 ? String.valueOf(timeHelper.minutes) : "0" + String.valueOf(timeHelper.minutes));
        secondsView.setText(timeHelper.seconds > 9 ? String.valueOf(timeHelper.seconds) : "0" + String.valueOf(timeHelper.seconds));
    }

    private void startCountdown() {
        // A reply that arrives after the screen has gone starts no timer, which would submit later.
        if (isDestroyed()) {
            return;
        }
        // Without this, a repeated load would leave the old timer running beside the new one and
        // remainTime would drop twice per second.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // remainTime is in seconds, so the duration is passed in milliseconds with one tick per
        // second; onTick keeps remainTime in step so that saved state holds the current value.
        countDownTimer = new CountDownTimer(remainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                decrementTime();
                updateTimerViews();
            }

            @Override
            public void onFinish() {
                // When time runs out, whatever has been chosen is submitted, the same as pressing
                // the submit button.
                submitExam();
            }
        }.start();
    }
    //endregion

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
        setContentView(R.layout.activity_exam_execute);
        AdTrace.trackEvent(new AdTraceEvent("EVENT_TOKEN"));


        Intent intent = getIntent();
        try {
            // Falls back to 0 when the Code extra is absent.
            this.examCode = intent.getIntExtra("Code", 0);
        } catch (Exception ex) {
            this.examCode = 0;
        }
        // String.valueOf turns a missing Date extra into the text "null", which is then sent as
        // cd.
        this.examDate = String.valueOf(intent.getStringExtra("Date"));



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.exam_execute_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hoursView = (TextView) findViewById(R.id.timer_hours);
        minutesView = (TextView) findViewById(R.id.timer_minutes);
        secondsView = (TextView) findViewById(R.id.timer_seconds);
        questionList = (RecyclerView) findViewById(R.id.exam_questions);

        submitButton = (Button) findViewById(R.id.exam_submit);
        exitButton = (Button) findViewById(R.id.exam_exit);

        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        timeHelper = new TimeOfDay();

        // Checked after the views are found but before any request; the return ends onCreate, so
        // no exam is fetched when no user is signed in.
        if (!UserSession.getInstance().isLoggedIn()) {
            TastyToast.makeText(this, getString(R.string.profile_notauth_desc), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
            return;
        }
        try {
            // Reset first, so a fresh start always takes the time from the server; only a
            // recreated activity brings back its saved seconds and choices.
            remainTime = 0;
            if (savedInstanceState != null) {
                remainTime = savedInstanceState.getInt("remainTime");
                parseChoices(savedInstanceState.getString("userChoices"));
            }
            userName = UserSession.getInstance().userName;
            loadExam(this, userName, examCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExam();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving the exam stops its countdown, so it can't submit after the user has gone
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored before super saves the view state. Before the exam loads, remainTime is 0 and the
        // choices encode as "", and both make the next onCreate fetch everything again.
        savedInstanceState.putInt("remainTime", remainTime);
        savedInstanceState.putString("userChoices", encodeChoices());
        super.onSaveInstanceState(savedInstanceState);
    }
}
