/*
 * Checks the code the user types against the five-digit code passed from LoginActivity in the
 * "rand" extra. On a match it activates the UserSession, saves it and opens MainPage. The
 * underlined resend link asks the subscription-code API for a new code, which replaces randomCode.
 * The link then stays disabled while a five-minute CountdownChronometer runs, until its completion
 * listener or a verify press enables it again. The verify handler compares only randomCode, so the
 * value set last, by the extra or by a resend, is the one that must be typed.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.CountdownChronometer;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.network.ResourceManager;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginConfirmActivity extends AppCompatActivity {
    private EditText codeInput;
    private Button verifyButton;
    /**
     * The expected code: 0 if the intent has no "rand" extra, and replaced by each requestCode
     * call.
     */
    private int randomCode;
    private UserSession session;
    private CountdownChronometer countdown;
    private TextView resendText;
    private int resendCount;

    public LoginConfirmActivity() {
        // Holds what UserSession.getInstance returns; requestCode and the verify handler update
        // this same object.
        session = UserSession.getInstance();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sends the mobile number encrypted with the data_key string (usr), cnf 0 and a new code
     * (rndm) as a GET. The new code takes effect locally whatever the server replies: the response
     * only has "result" read, and errors are dropped, so the UI never changes on failure.
     */
    public void requestCode() {
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
        String urlHead;
        urlHead = UrlBuilder.buildApiUrl(getApplicationContext(), R.string.post_subscription_code_api);

        try {
            String mobile = UserSession.getInstance().mobile;
            try {
                // If encryption throws, the catch skips the code generation below, so randomCode
                // keeps its old value and the URL carries neither usr nor rndm.
                urlHead += "&usr=" + AesEncryptor.encrypt(mobile, getString(R.string.data_key));
                Random rnd = new SecureRandom();
                // Same range as at login, 10000..99999; for example, nextInt returning 89999 gives
                // 99999.
                session.confirmationCode = 10000 + rnd.nextInt(90000);
                randomCode = session.confirmationCode;
                urlHead += "&cnf=" + "0"
                        + "&rndm=" + session.confirmationCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                urlHead,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_confirm);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_path)).setFontAttrId(R.attr.fontPath).build());

        AdTrace.trackEvent(new AdTraceEvent("ADTRACE_CONFIRM_EVENT_TOKEN"));

        Intent intent = getIntent();
        if (intent != null)
        {
            // getIntExtra falls back to 0 when the extra is missing.
            randomCode = intent.getIntExtra("rand", 0);
        }

        ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
        codeInput = (EditText) findViewById(R.id.code);
        verifyButton = (Button) findViewById(R.id.verify);
        resendText = (TextView) findViewById(R.id.resend);
        countdown = (CountdownChronometer) findViewById(R.id.chronometer);

        // Base is 5 * 60 * 1000 = 300000 ms after the current wall-clock time. The chronometer
        // stays hidden until a resend starts it.
        countdown.setBase(System.currentTimeMillis() + 5 * 60 * 1000);
        countdown.setVisibility(View.INVISIBLE);
        resendText.setPaintFlags(resendText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        codeInput.requestFocus();

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling and greying the link allows only one resend per countdown.
                resendText.setClickable(false);
                resendText.setTextColor(getResources().getColor(R.color.grey));

                countdown.setVisibility(View.VISIBLE);
                // The base is reset on each resend, so every countdown spans a fresh 300000 ms.
                countdown.setBase(System.currentTimeMillis() + 5 * 60 * 1000);
                countdown.start();

                resendCount = 0;

                requestCode();
            }
        });

        countdown.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Ending the countdown hides it and turns the resend link back into a clickable
                // red link.
                chronometer.setVisibility(View.INVISIBLE);
                resendText.setTextColor(getResources().getColor(R.color.RED));
                resendText.setClickable(true);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing verify ends any countdown and re-enables resend, whether or not the
                // code turns out to match.
                countdown.stop();
                countdown.setVisibility(View.INVISIBLE);
                resendText.setTextColor(getResources().getColor(R.color.RED));
                resendText.setClickable(true);

                String enteredCode = codeInput.getText().toString();

                if (TextUtils.isEmpty(enteredCode)) {
                    codeInput.setError(getString(R.string.empty_phone));
                    codeInput.requestFocus();
                } else if (enteredCode.equals(String.valueOf(randomCode))) {
                    UserSession.getInstance().markActive();
                    session.isActive = true;
                    // The active flag is set before saveToPreferences, so the stored session is
                    // marked active.
                    session.saveToPreferences();
                    Intent newMainPage = new Intent(LoginConfirmActivity.this, MainPage.class);
                    // MainPage is started with CLEAR_TOP and NEW_TASK, and finish then removes
                    // this screen.
                    newMainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newMainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newMainPage);
                    finish();
                } else {
                    TastyToast.makeText(LoginConfirmActivity.this, getString(R.string.wrong_random_code), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AdTrace pause and resume follow this activity's lifecycle, as in LoginActivity.
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }
}
